/*
 * Key entry naming one column of an Objektart; ZuordnungsDienst maps it to FW_OBJEKTART_ATTRIBUT.
 */
package de.priletia.uis.fw.dienste.schluessel;

/**
 * Attribut (Spalte) einer {@link Objektart}.
 */
public class ObjektartAttribut extends AbstractSchluessel {
    public Objektart mObjektart;
    public String mSpaltenname;

    public String getSpaltenname() {
        return mSpaltenname;
    }
}
