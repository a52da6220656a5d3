package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWUISID;

/**
 * Auswahl von Zuordnungen: die eines Objekts (auf beiden Seiten).
 */
public class ZuordnungenFilter {
    private FWUISID mUisid1;

    public ZuordnungenFilter setUisid1(FWUISID uisid) {
        mUisid1 = uisid;
        return this;
    }

    FWUISID getUisid1() {
        return mUisid1;
    }
}
