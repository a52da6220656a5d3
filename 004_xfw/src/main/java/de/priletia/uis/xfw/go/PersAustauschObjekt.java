package de.priletia.uis.xfw.go;

/**
 * Entität mit numerischer ID im Feld {@code mId} (Schlüsselfeld im Mapping).
 */
public abstract class PersAustauschObjekt extends PersEntitaet
{
    public Long mId;

    public void setId(long id)
    {
        mId = id;
    }

    /** @return Die ID oder -1 ohne ID. */
    public long getId()
    {
        return mId == null ? -1 : mId;
    }

    @Override
    public Long getID()
    {
        return mId;
    }
}
