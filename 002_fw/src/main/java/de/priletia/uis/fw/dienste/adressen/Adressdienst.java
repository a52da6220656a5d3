/*
 * Supplies a schema mapping for service offices and procedures, built anew on each call. The
 * abstract key mapping carries the shared name columns and the factory, and the two concrete
 * mappings add only their table and key column.
 */
package de.priletia.uis.fw.dienste.adressen;

import de.priletia.uis.fw.dbconnect.SchemaMapping;
import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.fw.dienste.schluessel.modell.SchluesselEntityFactory;

/**
 * Adressdienst: Dienststellen und Verfahren (Tabellen FW_DIENSTSTELLE, FW_VERFAHREN, siehe fw-schema.sql).
 */
public final class Adressdienst {
    private Adressdienst() {
    }

    public static SchemaMapping getSchemaMapping() {
        return new SchemaMapping() {
            @Override
            protected void describe() {
                // The null table name makes this mapping abstract. Dienststelle and Verfahren
                // inherit its columns and factory because entities() links each mapping to its
                // nearest mapped superclass.
                entity(AbstractSchluessel.class, null).column("KURZNAME", "mKurzname").column("LANGNAME", "mLangname")
                        .factory(SchluesselEntityFactory.class);
                entity(Dienststelle.class, "FW_DIENSTSTELLE").key("DIENSTSTELLE_NR", "mId");
                entity(Verfahren.class, "FW_VERFAHREN").key("VERFAHREN_NR", "mId");
            }
        };
    }
}
