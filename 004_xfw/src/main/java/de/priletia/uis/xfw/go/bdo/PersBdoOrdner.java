package de.priletia.uis.xfw.go.bdo;

/**
 * Entität eines Themas (Tabelle BDO_ORDNER); INHALT hält je Zeile "Klasse:ID" eines enthaltenen
 * Benutzerobjekts.
 */
public class PersBdoOrdner extends PersBenutzerobjekt
{
	public static final String TABLE = "BDO_ORDNER";
	public static final String ID = "BDO_ORDNER_NR";
	public static final String ATTR_INHALT = "INHALT";

	public String mInhalt;

	public final String getInhalt()
	{
		return mInhalt;
	}

	public final void setInhalt(String inhalt)
	{
		mInhalt = inhalt;
		hasChanged();
	}
}
