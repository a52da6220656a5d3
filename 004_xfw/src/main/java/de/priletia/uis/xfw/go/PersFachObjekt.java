/*
 * Persistent business object carrying administration data: user, Verfahren, Dienststelle, and
 * creation and change timestamps. Each setter stores its value and calls hasChanged so the change
 * is recorded. The getters for Verfahren and Dienststelle resolve the stored reference through
 * Pers.get instead of returning the field. The object returns itself as its own Verwaltungsinfo.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.fw.sql.SqlUtil;

import java.sql.Timestamp;
import java.util.Date;

public abstract class PersFachObjekt extends PersAustauschObjekt implements FWFachObjekt, Verwaltungsinfo {

	@SuppressWarnings("hiding")
	public String mBenutzer;

	@SuppressWarnings("hiding")
	public Verfahren mVerfahren;

	@SuppressWarnings("hiding")
	public Dienststelle mDienststelle;

	@SuppressWarnings("hiding")
	public Timestamp mAnlagedatum;

	@SuppressWarnings("hiding")
	public Timestamp mAenderungsdatum;

	public String getIdentificationName() {
		// The identification name is just the id as text, for example id 42 gives "42".
		return String.valueOf(getId());
	}

	@Override
	public Verwaltungsinfo getVerwaltungsinfo() {
		return this;
	}

	public final void setBenutzer(String benutzer) {
		mBenutzer = benutzer;
		hasChanged();
	}

	@Override
	public String getBenutzer() {
		return mBenutzer;
	}

	public final void setVerfahren(Verfahren verfahren) {
		mVerfahren = verfahren;
		hasChanged();
	}

	@Override
	public Verfahren getVerfahren() {
		return Pers.get(mVerfahren);
	}

	public final void setDienststelle(Dienststelle dienststelle) {
		mDienststelle = dienststelle;
		hasChanged();
	}

	@Override
	public Dienststelle getDienststelle() {
		return Pers.get(mDienststelle);
	}

	public final void setAnlagedatum(Date zeitstempel) {
		// The Date is converted to a Timestamp by SqlUtil before it is stored, matching the field
		// type used by the getter.
		mAnlagedatum = SqlUtil.dateToTimestamp(zeitstempel);
		hasChanged();
	}

	@Override
	public final Timestamp getAnlagedatum() {
		return mAnlagedatum;
	}

	public final void setAenderungsdatum(Date zeitstempel) {
		mAenderungsdatum = SqlUtil.dateToTimestamp(zeitstempel);
		hasChanged();
	}

	@Override
	public final Timestamp getAenderungsdatum() {
		return mAenderungsdatum;
	}
}
