/*
 * Runs one Ort entity through insert, cached read, an aborted update, a committed update with a
 * child Pegel, and delete, against an in-memory database set up once for the class. The schema
 * mapping ties Ort and Pegel to their tables, maps Ort's Dienststelle to a key entity from the
 * imported address-service mapping, and derives Ort's Pegel set from Pegel rows sharing its
 * ORT_NR. Each change goes through FWDBAccess.runTransaction, and the column helper reads the
 * table directly to see what was committed.
 */
package de.priletia.uis.fw;

import static org.junit.jupiter.api.Assertions.*;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.ReferentialIntegrityError;
import de.priletia.uis.fw.dbconnect.SchemaMapping;
import de.priletia.uis.fw.dbconnect.Set;
import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;

import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ContextTest {
    public static class Ort extends FWAustauschObjektImpl {
        public String mName;
        public Dienststelle mDienststelle;
        public Set mPegel;
    }

    public static class Pegel extends FWAustauschObjektImpl {
        public Ort mOrt;
        public Double mHoehe;
    }

    /**
     * Shared by every test of the class and closed in disconnect after the last one.
     */
    static Context ctx;

    @BeforeAll
    static void connect() throws Exception {
        ctx = FwDb.connect("ctx", new SchemaMapping() {
            @Override
            protected void describe() {
                importFrom(Adressdienst.getSchemaMapping());
                entity(Ort.class, "ORT").key("ORT_NR", "mId").column("NAME", "mName")
                        .column("DIENSTSTELLE_NR", "mDienststelle").set("mPegel", Pegel.class, "ORT_NR");
                entity(Pegel.class, "PEGEL").key("PEGEL_NR", "mId").column("ORT_NR", "mOrt").column("HOEHE", "mHoehe");
            }
        }, """
                CREATE TABLE ORT (ORT_NR NUMBER(10) PRIMARY KEY, NAME VARCHAR2(80), DIENSTSTELLE_NR NUMBER(10));
                CREATE SEQUENCE ORT_SEQ;
                CREATE TABLE PEGEL (PEGEL_NR NUMBER(10) PRIMARY KEY, ORT_NR NUMBER(10), HOEHE NUMBER(8,2));
                INSERT INTO FW_DIENSTSTELLE VALUES (7, 'LA', 'Landesamt')""");
    }

    @AfterAll
    static void disconnect() {
        ctx.disconnect();
    }

    /**
     * Returns the first column of the first row for a one-parameter query, or null when no row
     * matches.
     */
    private static Object column(String sql, Object id) throws Exception {
        try (var ps = ctx.connection.prepareStatement(sql)) {
            ps.setObject(1, id);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    @Test
    void entityIsInsertedReadChangedAndDeletedInTransactions() throws Exception {
        Ort ort = (Ort) ctx.factoryFor(Ort.class).createEntity(null);
        ort.setId(FWSequenzNummerGenerator.naechsteNummerFuer("ORT", ctx));
        ort.mName = "Au";
        ort.mDienststelle = (Dienststelle) AbstractSchluessel.fuerId(Dienststelle.class, 7L);
        FWDBAccess.runTransaction(() -> ctx.doInsert(ort));

        // After unloading the caches the read builds a new Ort, but the Dienststelle key object is
        // kept and comes back identical.
        ctx.unloadCaches();
        Ort read = (Ort) FWRetrieve.unique(Ort.class, ort.mId);
        assertNotSame(ort, read);
        assertEquals("Au", read.mName);
        assertSame(ort.mDienststelle, read.mDienststelle, "Schlüssel bleiben beim Entladen im Cache");
        assertEquals("Landesamt", read.mDienststelle.getLangname());

        read.mName = "Aue";
        read.hasChanged();
        assertTrue(read.entityState().isDirty());
        // An exception inside the transaction surfaces as FWTransactionAbortedException and rolls
        // back; the entity is then marked absent and get reloads the stored name Au.
        assertThrows(FWTransactionAbortedException.class, () -> FWDBAccess.runTransaction(() -> {
            ctx.doUpdate(read);
            throw new IllegalStateException("Abbruch");
        }));
        assertTrue(read.entityState().isAbsent(), "nach Rollback ungültig");
        assertEquals("Au", ((Ort) read.get()).mName);

        read.mName = "Aue";
        read.hasChanged();
        Pegel pegel = new Pegel();
        pegel.setId(5);
        pegel.mOrt = read;
        pegel.mHoehe = 12.5;
        // Committed together, the update and the new Pegel show up in the table and in Ort's Pegel
        // set.
        FWDBAccess.runTransaction(() -> {
            ctx.doUpdate(read);
            ctx.doInsert(pegel);
        });
        assertEquals("Aue", column("select NAME from ORT where ORT_NR = ?", ort.mId));
        assertEquals(List.of(pegel), List.copyOf(read.mPegel));

        // The Pegel is deleted before its Ort; afterwards the row is gone and a lookup by id fails
        // with ReferentialIntegrityError.
        FWDBAccess.runTransaction(() -> {
            ctx.doDelete(pegel);
            ctx.doDelete(read);
        });
        assertNull(column("select NAME from ORT where ORT_NR = ?", ort.mId));
        assertThrows(ReferentialIntegrityError.class, () -> FWRetrieve.unique(Ort.class, ort.mId));
    }
}
