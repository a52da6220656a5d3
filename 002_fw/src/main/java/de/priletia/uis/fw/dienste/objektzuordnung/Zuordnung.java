/*
 * Entity for one row of FW_ZUORDNUNG, whose public fields are filled through the mapping in
 * ZuordnungsDienst. The getters rebuild the two UISIDs from the object-kind and number fields.
 * Per-side questions are answered by comparing an id with side 1 first, then side 2.
 */
package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWAustauschObjektImpl;
import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.FWUISID;

import java.sql.Timestamp;

/**
 * Gespeicherte Zuordnung zweier Fachobjekte (Tabelle FW_ZUORDNUNG).
 */
public class Zuordnung extends FWAustauschObjektImpl {
    /**
     * Resolved through FWRetrieve.get when read in getObjektartZuordnung.
     */
    public ObjektartZuordnung mObjektartZuordnung;
    public Long mObjektart1;
    public Long mNr1;
    public Long mObjektart2;
    public Long mNr2;
    public Long mTyp;
    public String mInfo1;
    public String mInfo2;
    public Timestamp mVon;
    public Timestamp mBis;

    public FWUISID getUISID1() {
        // Unboxes mObjektart1, so a null value throws a NullPointerException here.
        return new FWUISID(new FWObjektArt(mObjektart1.intValue()), mNr1);
    }

    public FWUISID getUISID2() {
        return new FWUISID(new FWObjektArt(mObjektart2.intValue()), mNr2);
    }

    /** Das Objekt auf der anderen Seite als {@code id}, oder null, wenn {@code id} nicht beteiligt ist. */
    public FWUISID getAndereUISID(FWUISID id) {
        // If both sides hold the same object, the first test wins and side 2, which is equal, is
        // returned.
        return id.equals(getUISID1()) ? getUISID2() : id.equals(getUISID2()) ? getUISID1() : null;
    }

    public ObjektartZuordnung getObjektartZuordnung() {
        return (ObjektartZuordnung) FWRetrieve.get(mObjektartZuordnung);
    }

    /** Der Typ oder -1. */
    public long getTyp() {
        // Maps a missing type to -1, the "no type" value of ZuordnungAttr. neueZuordnung turns
        // negative values back into null.
        return mTyp == null ? -1 : mTyp;
    }

    /** Die Zusatzinfo zur Seite des Objekts {@code id}. */
    public ObjektInfo getObjektInfo(FWUISID id) {
        // Example: an id equal only to side 2 yields mInfo2. An id on neither side, or a null
        // text, yields null.
        String text = id.equals(getUISID1()) ? mInfo1 : id.equals(getUISID2()) ? mInfo2 : null;
        return text == null ? null : new ObjektInfo(text);
    }

    public ZuordnungAttr getAttributes() {
        // Builds a detached copy, so setters or swap called on the result leave this entity
        // unchanged.
        ZuordnungAttr attr = new ZuordnungAttr(getUISID1(), getUISID2(), getTyp());
        attr.setObjektInfo1(mInfo1 == null ? null : new ObjektInfo(mInfo1));
        attr.setObjektInfo2(mInfo2 == null ? null : new ObjektInfo(mInfo2));
        attr.setVon(mVon);
        attr.setBis(mBis);
        return attr;
    }
}
