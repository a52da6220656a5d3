package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWRetrieve;

/**
 * Attribut (Spalte) einer {@link Objektart}.
 */
public class ObjektartAttribut extends AbstractSchluessel {
    public Objektart mObjektart;
    public String mSpaltenname;

    public Objektart getObjektart() {
        return (Objektart) FWRetrieve.get(mObjektart);
    }

    public String getSpaltenname() {
        return mSpaltenname;
    }
}
