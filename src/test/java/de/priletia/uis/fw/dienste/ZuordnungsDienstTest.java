/*
 * Stores one assignment between a measuring site and a sample, finds it from both sides, and
 * deletes it, on a fresh in-memory database holding one ObjektartZuordnung row with id 3.
 */
package de.priletia.uis.fw.dienste;

import static org.junit.jupiter.api.Assertions.*;

import de.priletia.uis.fw.FWDBAccess;
import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.FwDb;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektInfo;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektartZuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungAttr;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungNichtGefundenException;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungenFilter;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;

import java.util.List;

import org.junit.jupiter.api.Test;

class ZuordnungsDienstTest {

    @Test
    void assignmentIsStoredFoundFromBothSidesAndDeleted() throws Exception {
        Context ctx = FwDb.connect("oz", ZuordnungsDienst.getSchemaMapping(),
                "INSERT INTO FW_OBJEKTART_ZUORDNUNG VALUES (3, 'MP', 'Messstelle-Probe', 1, 1, 0)");
        try {
            ZuordnungsDienst dienst = new ZuordnungsDienst();
            FWUISID mst = new FWUISID(new FWObjektArt(1), 100);
            FWUISID probe = new FWUISID(new FWObjektArt(2), 7);
            ObjektartZuordnung oaz = (ObjektartZuordnung) FWRetrieve.unique(ObjektartZuordnung.class, 3L);
            ZuordnungAttr attr = new ZuordnungAttr(mst, probe, 4);
            attr.setObjektInfo2(new ObjektInfo("Schöpfprobe"));
            // swap exchanges the two sides together with their object info, so the sample becomes
            // the first id and keeps its info Schöpfprobe.
            attr.swap();
            FWDBAccess.runTransaction(() -> dienst.neueZuordnung(oaz, attr));

            // Filtering by the site's id still finds the assignment after the swap, although the
            // site now sits in the second position.
            List<Zuordnung> found = dienst.findeZuordnungen(new ZuordnungenFilter().setUisid1(mst));
            assertEquals(1, found.size());
            Zuordnung z = found.get(0);
            assertEquals(probe, z.getUISID1(), "nach swap steht die Probe vorn");
            // getAndereUISID returns the side opposite the given id.
            assertEquals(probe, z.getAndereUISID(mst));
            assertEquals(new ObjektInfo("Schöpfprobe"), z.getObjektInfo(probe));
            assertEquals(4, z.getTyp());
            assertSame(oaz, z.getObjektartZuordnung());
            // Both flags are read from the inserted ObjektartZuordnung row.
            assertTrue(oaz.hatTyp() && !oaz.hatVon());

            FWDBAccess.runTransaction(() -> dienst.loescheZuordnung(z));
            // Once deleted, the assignment is not found from the sample side either, and a second
            // delete raises ZuordnungNichtGefundenException.
            assertTrue(dienst.findeZuordnungen(new ZuordnungenFilter().setUisid1(probe)).isEmpty());
            assertThrows(ZuordnungNichtGefundenException.class, () -> dienst.loescheZuordnung(z));
        } finally {
            ctx.disconnect();
        }
    }
}
