/*
 * Shows that key entities such as Dienststelle are read once and then served from the factory's
 * cache, that unloadCaches leaves them in place and they refuse updates, and that only flush drops
 * them so the next read sees changed rows.
 */
package de.priletia.uis.fw.dienste;

import static org.junit.jupiter.api.Assertions.*;

import de.priletia.uis.fw.FWError;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.FwDb;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.modell.SchluesselEntityFactory;

import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

class SchluesselEntityFactoryTest {

    @Test
    void keyTableIsLoadedOnceAnsweredFromCacheAndReloadedAfterFlush() throws Exception {
        Context ctx = FwDb.connect("keys", Adressdienst.getSchemaMapping(), """
                INSERT INTO FW_DIENSTSTELLE VALUES (1, 'A', 'Amt A');
                INSERT INTO FW_DIENSTSTELLE VALUES (2, 'B', 'Amt B')""");
        try {
            List<Dienststelle> all = FWRetrieve.all(Dienststelle.class, "order by DIENSTSTELLE_NR", null);
            assertEquals(2, all.size());
            Dienststelle amtA = all.get(0);
            // Changes the long name directly in the table, bypassing the framework; the cached
            // object must not pick this up.
            try (Statement st = ctx.connection.createStatement()) {
                st.executeUpdate("update FW_DIENSTSTELLE set LANGNAME = 'Amt Neu' where DIENSTSTELLE_NR = 1");
            }
            ctx.connection.commit();

            ctx.unloadCaches();
            assertSame(amtA, FWRetrieve.unique(Dienststelle.class, 1L));
            assertEquals("Amt A", amtA.getLangname());
            SchluesselEntityFactory factory = (SchluesselEntityFactory) ctx.factoryFor(Dienststelle.class);
            assertSame(amtA, factory.typedReferenceTo(1L));
            // Key entities cannot be written through the context; doUpdate raises FWError.
            assertThrows(FWError.class, () -> ctx.doUpdate(amtA));

            // flush marks the cached instance absent, so the next unique builds a new object
            // carrying Amt Neu.
            factory.flush();
            assertTrue(amtA.entityState().isAbsent());
            Dienststelle reloaded = (Dienststelle) FWRetrieve.unique(Dienststelle.class, 1L);
            assertNotSame(amtA, reloaded);
            assertEquals("Amt Neu", reloaded.getLangname());
        } finally {
            ctx.disconnect();
        }
    }
}
