package de.priletia.uis.fw;

/**
 * Entity mit numerischer ID im Feld {@code mId} (Schluesselfeld im Mapping).
 */
public abstract class FWAustauschObjektImpl extends FWEntitaetImpl {
    public Long mId;

    public void setId(long id) {
        mId = id;
    }

    @Override
    public Long getID() {
        return mId;
    }
}
