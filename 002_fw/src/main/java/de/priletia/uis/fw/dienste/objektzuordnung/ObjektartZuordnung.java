package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;

/**
 * Art einer Zuordnung; legt fest, ob sie einen Typ, Zusatzinfos und ein Von-Datum traegt.
 */
public class ObjektartZuordnung extends AbstractSchluessel {
    public boolean mHatTyp;
    public boolean mHatZusatzinfo;
    public boolean mHatVon;

    public boolean hatTyp() {
        return mHatTyp;
    }

    public boolean hatZusatzinfo() {
        return mHatZusatzinfo;
    }

    public boolean hatVon() {
        return mHatVon;
    }
}
