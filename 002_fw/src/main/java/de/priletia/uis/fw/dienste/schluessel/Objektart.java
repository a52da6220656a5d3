package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWRetrieve;

/**
 * Art von Fachobjekten mit ihrer Tabelle, ID- und Namensspalte; die ID ist die {@link de.priletia.uis.fw.FWObjektArt}.
 */
public class Objektart extends AbstractSchluessel {
    public String mTabelle;
    public String mIdSpalte;
    public String mNameSpalte;

    public String getTabelle() {
        return mTabelle;
    }

    public String getIdSpalte() {
        return mIdSpalte;
    }

    public String getNameSpalte() {
        return mNameSpalte;
    }

    /** Die Attribute der Objektart. */
    public ObjektartAttribut[] getAttribute() {
        return FWRetrieve.all(ObjektartAttribut.class, "where OBJEKTART_NR = ? order by ATTRIBUT_NR", new Object[] { mId })
                .toArray(new ObjektartAttribut[0]);
    }
}
