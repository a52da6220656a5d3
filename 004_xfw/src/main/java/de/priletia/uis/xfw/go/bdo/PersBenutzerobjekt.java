/*
 * Persistent base object that carries a name, a description, a validity date, a user, a Verfahren,
 * a Dienststelle and creation and change timestamps. Every setter stores its value and then calls
 * the inherited hasChanged(), so every write goes through the same change hook. The date setters
 * convert through SqlUtil.dateToTimestamp before storing. The object returns itself as its own
 * Verwaltungsinfo, so its getters answer that interface directly.
 */
package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.fw.FWVerwObjekt;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.fw.sql.SqlUtil;
import de.priletia.uis.xfw.go.Pers;
import de.priletia.uis.xfw.go.PersAustauschObjekt;
import de.priletia.uis.xfw.go.Verwaltungsinfo;

import java.sql.Timestamp;
import java.util.Date;

public abstract class PersBenutzerobjekt extends PersAustauschObjekt implements FWVerwObjekt, Verwaltungsinfo
{
	public static final String ATTR_NAME					= "NAME";
	public static final String ATTR_BESCHREIBUNG			= "BESCHREIBUNG";
	public static final String ATTR_BENUTZER				= "BENUTZER";
	public static final String ATTR_GUELTIGKEITS_DATUM		= "GUELTIGKEITS_DATUM";
	
	public static final String ATTR_ERZEUGUNGS_DATUM		= "ERZEUGUNGS_DATUM";
	public static final String ATTR_LETZTE_AENDERUNG		= "LETZTE_AENDERUNG";
	public static final String ATTR_DIENSTSTELLE			= "DIENSTSTELLE_NR";
	
	/**
	 * Size limit for the description attribute, kept next to the column names.
	 */
	public static final int SIZE_CONSTRAINT_BESCHREIBUNG	= 2000;

	public String mName;
	public String mBeschreibung;
	public Timestamp mGueltigkeitsdatum;
	public String mBenutzer;
	public Verfahren mVerfahren;
	public Dienststelle mDienststelle;
	
	public Timestamp mAnlagedatum;
	public Timestamp mAenderungsdatum;
	
	/**
	 * Uses the plain name as the identifying text, with no fallback when the name is null.
	 */
	public String getIdentificationName()
	{
		return getName();
	}
	
	/**
	 * Returns this because the class itself implements Verwaltungsinfo, so no separate info object
	 * exists.
	 */
	@Override
	public Verwaltungsinfo getVerwaltungsinfo()
	{
		return this;
	}

	public final void setName (String name)
	{
		mName = name;
		hasChanged();
	}
	
	
	public final String getName()
	{
		return mName;
	}
	
	public final void setBeschreibung(String beschreibung)
	{
		mBeschreibung = beschreibung;
		hasChanged();
	}

	public final String getBeschreibung()
	{
		return mBeschreibung;
	}
	
	/**
	 * Stores the given Date as a Timestamp, so later reads return a Timestamp, not the caller's
	 * object.
	 */
	public final void setGueltigkeitsdatum(Date datum)
	{
		mGueltigkeitsdatum = SqlUtil.dateToTimestamp(datum);
		hasChanged();
	}

	public final Timestamp getGueltigkeitsdatum()
	{
		return mGueltigkeitsdatum;
	}
	
	public final void setBenutzer(String benutzer)
	{
		mBenutzer = benutzer;
		hasChanged();
	}

	@Override
	public String getBenutzer()
	{
		return mBenutzer;
	}
	
	public final void setVerfahren(Verfahren verfahren)
	{
		mVerfahren = verfahren;
		hasChanged();
	}

	/**
	 * Unlike getBenutzer, this reads the reference through Pers.get instead of returning the field
	 * directly; getDienststelle does the same.
	 */
	@Override
	public Verfahren getVerfahren()
	{
		return Pers.get(mVerfahren);
	}

	
	public final void setDienststelle(Dienststelle dienststelle)
	{
		mDienststelle = dienststelle;
		hasChanged();
	}
	
	@Override
	public Dienststelle getDienststelle()
	{
		return Pers.get(mDienststelle);
	}

	public final void setAnlagedatum(Date zeitstempel)
	{
		mAnlagedatum = SqlUtil.dateToTimestamp(zeitstempel);
		hasChanged();
	}
	
	@Override
	public final Timestamp getAnlagedatum()
	{
		return mAnlagedatum;
	}
	
	public final void setAenderungsdatum(Date zeitstempel)
	{
		mAenderungsdatum = SqlUtil.dateToTimestamp(zeitstempel);
		hasChanged();
	}
	
	@Override
	public final Timestamp getAenderungsdatum()
	{
		return mAenderungsdatum;
	}

}
