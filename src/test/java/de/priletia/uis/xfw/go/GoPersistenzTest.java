/*
 * Saves, reloads, changes and saves again an example measuring site with one child row, using a
 * database that connect() prepares once for the class and that every step reaches through the
 * static ctx. The nested Schema maps three tables onto fields: the key table, the site table with
 * its child set, and the child table. connect() builds the connection from that mapping, a schema
 * script and one key row. The single test then shows two things: a save that fails leaves both the
 * object and the tables as they were, and the same object saves once its data is corrected.
 */
package de.priletia.uis.xfw.go;

import static org.junit.jupiter.api.Assertions.*;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FwDb;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.SchemaMapping;
import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.go.example.BMessortModell.BMessturnusModell;
import de.priletia.uis.xfw.go.example.BSchluessel;
import de.priletia.uis.xfw.go.example.impl.BMessortImpl;
import de.priletia.uis.xfw.go.example.pers.PersBMessort;
import de.priletia.uis.xfw.go.example.pers.PersBMessturnus;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Geschäftsobjekte (Beispiel Messort) in H2. */
class GoPersistenzTest {
    /**
     * Shared by connect, disconnect, query and the test; query() reads through its JDBC
     * connection, and the test rolls it back to prove that committed rows stay.
     */
    static Context ctx;

    static class Schema extends SchemaMapping {
        @Override
        protected void describe() {
            // The imported mapping is added before the example entities are declared.
            importFrom(BenutzerobjektVerwalter.getSchemaMapping());
            // Key rows come from BSP_KKK keyed by KKK_NR; connect() inserts the row with ID 1 that
            // the test later fetches with fuerId.
            entity(BSchluessel.class, "BSP_KKK").key("KKK_NR", "mId");
            // The set field mBMessturnusSet is filled from PersBMessturnus rows through their
            // master column; the test's assertion message ties the new site's ID to a sequence.
            entity(PersBMessort.class, PersBMessort.TABLE).key(PersBMessort.ID, "mId")
                    .column(PersBMessort.ATTR_NAME, "mName").column(PersBMessort.ATTR_SSS, "mSSS")
                    .column(PersBMessort.ATTR_DDD, "mDDD").column(PersBMessort.ATTR_NNN, "mNNN")
                    .set("mBMessturnusSet", PersBMessturnus.class, PersBMessturnus.ATTR_MASTER)
                    .factory(SequenceBasedGOEntityFactory.class);
            entity(PersBMessturnus.class, PersBMessturnus.TABLE).key(PersBMessturnus.ID, "mId")
                    .column(PersBMessturnus.ATTR_MASTER, "mMaster").column(PersBMessturnus.ATTR_SSS, "mSSS")
                    .column(PersBMessturnus.ATTR_KKK, "mKKK").factory(SequenceBasedGOEntityFactory.class);
        }
    }

    @BeforeAll
    static void connect() throws Exception {
        // The inserted key row is the one the test looks up by ID 1, and its third value is the
        // long name the reloaded child's key must report.
        ctx = FwDb.connect("xfwgo", new Schema(), """
                RUNSCRIPT FROM 'classpath:/de/priletia/uis/xfw/go/example/bsp-schema.sql';
                INSERT INTO BSP_KKK VALUES (1, 'K', 'Kontrolle')""");
        // The user is set once for the whole class, before anything is saved.
        AppUserAuth.getInstance().setUser("anna");
    }

    @AfterAll
    static void disconnect() {
        ctx.disconnect();
    }

    /**
     * Returns the first column of the first row as a string, or null when the query yields no row;
     * statement and result set are closed by try-with-resources.
     */
    private static String query(String sql) throws Exception {
        try (Statement st = ctx.connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    void messortIsLoadedChangedSavedAndRolledBackOnFailure() throws Exception {
        BMessortImpl ort = new BMessortImpl();
        ort.setName("Brunnen");
        // The reload expects 1.23 here, so the stored value comes back rounded to two places.
        ort.setNNN(1.234);
        BMessturnusModell turnus = ort.getBMessturnusSet().createAndAddObj();
        turnus.setSSS("monatlich");
        turnus.setKKK((BSchluessel) AbstractSchluessel.fuerId(BSchluessel.class, 1L));
        // The site and its one child are saved in one commit; afterwards the site has an ID and
        // reports no pending changes.
        ort.saveAndCommit();
        Long id = ort.getID();
        assertNotNull(id, "ID aus BSP_BMESSORT_SEQ");
        assertFalse(ort.hasChanged());

        // A rollback after saveAndCommit must not lose anything, and the reload below still finds
        // every value.
        ctx.rollback();
        Pers.unloadCache();
        BMessortImpl geladen = new BMessortImpl();
        geladen.load(id);
        assertEquals("Brunnen", geladen.getName());
        assertEquals(1.23, geladen.getNNN().doubleValue(), 1e-9);
        // The set holds exactly the one child saved above, at index 0.
        BMessturnusModell t = geladen.getBMessturnusSet().get(0);
        assertEquals("monatlich", t.getSSS());
        assertEquals("Kontrolle", t.getKKK().getLangname());

        geladen.setName("Quelle");
        geladen.saveAndCommit();
        // The direct SQL read after the rollback shows that the rename reached the table.
        ctx.rollback();
        assertEquals("Quelle", query("SELECT LANGNAME FROM BSP_BMESSORT WHERE BMESSORT_NR = " + id));

        BMessortImpl zuLang = new BMessortImpl();
        // A name of 81 characters makes the save fail with FWException.
        zuLang.setName("x".repeat(81));
        zuLang.getBMessturnusSet().createAndAddObj().setSSS("nie");
        assertThrows(FWException.class, zuLang::saveAndCommit);
        // After the failed save the counts stay at the one site and one link row of the first
        // save, so the new child was not kept either.
        assertNull(zuLang.getID(), "Rücknahme: weiter nicht gespeichert");
        assertTrue(zuLang.hasChanged());
        assertEquals("1", query("SELECT COUNT(*) FROM BSP_BMESSORT"));
        assertEquals("1", query("SELECT COUNT(*) FROM BSP_ZUORD_BMESSORT_BMESSTURNUS"));

        // With the name shortened the same object saves, gets an ID other than the first site's,
        // and adds a second link row: 1 + 1 = 2.
        zuLang.setName("Neu");
        zuLang.saveAndCommit();
        assertNotEquals(id, zuLang.getID());
        assertEquals("2", query("SELECT COUNT(*) FROM BSP_ZUORD_BMESSORT_BMESSTURNUS"));
    }
}
