/*
 * Mutable carrier for the values of a Zuordnung. It is passed in to ZuordnungsDienst.neueZuordnung
 * and returned by Zuordnung.getAttributes. The constructor sets the two sides and the type, and
 * setters fill in the info texts and the validity period.
 */
package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWUISID;

import java.sql.Timestamp;

/**
 * Werte einer Zuordnung: die beiden Objekte, Typ (-1 = keiner), Zusatzinfos und Gueltigkeit.
 */
public class ZuordnungAttr {
    private FWUISID mUISID1;
    private FWUISID mUISID2;
    /**
     * Any negative value means "no type". neueZuordnung stores it as null.
     */
    private final long mTyp;
    private ObjektInfo mInfo1;
    private ObjektInfo mInfo2;
    private Timestamp mVon;
    private Timestamp mBis;

    public ZuordnungAttr(FWUISID uisid1, FWUISID uisid2, long typ) {
        mUISID1 = uisid1;
        mUISID2 = uisid2;
        mTyp = typ;
    }

    public FWUISID getUISID1() {
        return mUISID1;
    }

    public FWUISID getUISID2() {
        return mUISID2;
    }

    public long getTyp() {
        return mTyp;
    }

    public ObjektInfo getObjektInfo1() {
        return mInfo1;
    }

    public void setObjektInfo1(ObjektInfo info) {
        mInfo1 = info;
    }

    public ObjektInfo getObjektInfo2() {
        return mInfo2;
    }

    public void setObjektInfo2(ObjektInfo info) {
        mInfo2 = info;
    }

    public Timestamp getVon() {
        return mVon;
    }

    public void setVon(Timestamp von) {
        mVon = von;
    }

    public Timestamp getBis() {
        return mBis;
    }

    public void setBis(Timestamp bis) {
        mBis = bis;
    }

    /** Tauscht die beiden Seiten samt Zusatzinfos. */
    public void swap() {
        // Only the identities and their info texts change places, so each info stays with its
        // object. The type and the Von and Bis values stay as they are.
        FWUISID id = mUISID1;
        mUISID1 = mUISID2;
        mUISID2 = id;
        ObjektInfo info = mInfo1;
        mInfo1 = mInfo2;
        mInfo2 = info;
    }
}
