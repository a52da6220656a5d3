/*
 * Creates, finds and deletes assignments between domain objects. getSchemaMapping describes the
 * key tables and FW_ZUORDNUNG. The other methods work on the thread's current Context or through
 * FWRetrieve, and the caller's transaction decides on commit or rollback. Database-layer failures
 * arrive as DbcError and are rethrown as FWDBException. A missing row on delete becomes a
 * ZuordnungNichtGefundenException instead.
 */
package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.FWSequenzNummerGenerator;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.DbcError;
import de.priletia.uis.fw.dbconnect.ReferentialIntegrityError;
import de.priletia.uis.fw.dbconnect.SchemaMapping;
import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;
import de.priletia.uis.fw.dienste.schluessel.Objektart;
import de.priletia.uis.fw.dienste.schluessel.ObjektartAttribut;
import de.priletia.uis.fw.dienste.schluessel.modell.SchluesselEntityFactory;

import java.util.List;

/**
 * Speichert Zuordnungen zwischen Fachobjekten im aktuellen Datenbank-Kontext (Tabellen FW_OBJEKTART*,
 * FW_ZUORDNUNG, siehe fw-schema.sql). Festgeschrieben wird mit der Transaktion des Aufrufers.
 */
public class ZuordnungsDienst {

    /**
     * Each call returns a new mapping, which runs describe only when its entities() is first
     * called.
     */
    public static SchemaMapping getSchemaMapping() {
        return new SchemaMapping() {
            @Override
            protected void describe() {
                // Abstract mapping, so the concrete key mappings below inherit KURZNAME, LANGNAME
                // and the factory from it.
                entity(AbstractSchluessel.class, null).column("KURZNAME", "mKurzname").column("LANGNAME", "mLangname")
                        .factory(SchluesselEntityFactory.class);
                entity(Objektart.class, "FW_OBJEKTART").key("OBJEKTART_NR", "mId").column("TABELLE", "mTabelle")
                        .column("ID_SPALTE", "mIdSpalte").column("NAME_SPALTE", "mNameSpalte");
                // OBJEKTART_NR is the same column that Objektart.getAttribute filters on to list
                // an Objektart's attributes.
                entity(ObjektartAttribut.class, "FW_OBJEKTART_ATTRIBUT").key("ATTRIBUT_NR", "mId")
                        .column("OBJEKTART_NR", "mObjektart").column("SPALTENNAME", "mSpaltenname");
                entity(ObjektartZuordnung.class, "FW_OBJEKTART_ZUORDNUNG").key("OBJEKTART_ZUORDNUNG_NR", "mId")
                        .column("HAT_TYP", "mHatTyp").column("HAT_ZUSATZINFO", "mHatZusatzinfo").column("HAT_VON", "mHatVon");
                // Each field name is looked up by EntityMapping at once, so a renamed field in
                // Zuordnung fails describe with a SchemaError.
                entity(Zuordnung.class, "FW_ZUORDNUNG").key("ZUORDNUNG_NR", "mId")
                        .column("OBJEKTART_ZUORDNUNG_NR", "mObjektartZuordnung")
                        .column("OBJEKTART_NR_1", "mObjektart1").column("OBJEKT_NR_1", "mNr1")
                        .column("OBJEKTART_NR_2", "mObjektart2").column("OBJEKT_NR_2", "mNr2")
                        .column("TYP", "mTyp").column("INFO_1", "mInfo1").column("INFO_2", "mInfo2")
                        .column("VON", "mVon").column("BIS", "mBis");
            }
        };
    }

    /** Die Zuordnungen, an denen das Objekt des Filters beteiligt ist. */
    public List<Zuordnung> findeZuordnungen(ZuordnungenFilter filter) {
        // A filter without a UISID throws a NullPointerException in the next line.
        FWUISID id = filter.getUisid1();
        long art = id.getObjektArt().getNr();
        // Kind and number are bound once per side, so the object matches on either side. An
        // assignment of an object to itself is still returned only once, as a single row.
        return FWRetrieve.all(Zuordnung.class,
                "where (OBJEKTART_NR_1 = ? and OBJEKT_NR_1 = ?) or (OBJEKTART_NR_2 = ? and OBJEKT_NR_2 = ?)",
                new Object[] { art, id.getNr(), art, id.getNr() });
    }

    public Zuordnung neueZuordnung(ObjektartZuordnung oaz, ZuordnungAttr attr) throws FWDBException {
        try {
            // The insert and the sequence number both use the caller's current context.
            Context ctx = Context.current();
            Zuordnung z = new Zuordnung();
            // The key comes from the FW_ZUORDNUNG sequence before the other fields are set.
            z.setId(FWSequenzNummerGenerator.naechsteNummerFuer("FW_ZUORDNUNG", ctx));
            z.mObjektartZuordnung = oaz;
            z.mObjektart1 = (long) attr.getUISID1().getObjektArt().getNr();
            z.mNr1 = attr.getUISID1().getNr();
            z.mObjektart2 = (long) attr.getUISID2().getObjektArt().getNr();
            z.mNr2 = attr.getUISID2().getNr();
            // Example: a type of -1 leaves TYP null, while 0 or 7 is stored as given.
            z.mTyp = attr.getTyp() < 0 ? null : attr.getTyp();
            z.mInfo1 = attr.getObjektInfo1() == null ? null : attr.getObjektInfo1().getText();
            z.mInfo2 = attr.getObjektInfo2() == null ? null : attr.getObjektInfo2().getText();
            z.mVon = attr.getVon();
            z.mBis = attr.getBis();
            // The row is only inserted here and is committed or rolled back with the caller's
            // transaction.
            ctx.doInsert(z);
            return z;
        } catch (DbcError ex) {
            // Wraps the database error in the checked exception that callers of this service
            // declare.
            throw new FWDBException(ex);
        }
    }

    public void loescheZuordnung(Zuordnung z) throws ZuordnungNichtGefundenException, FWDBException {
        try {
            Context.current().doDelete(z);
        } catch (ReferentialIntegrityError ex) {
            throw new ZuordnungNichtGefundenException(z);
        } catch (DbcError ex) {
            throw new FWDBException(ex);
        }
    }
}
