package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.SchemaMapping;

import java.sql.Statement;

/** In-Memory-H2 im Oracle-Modus mit den fw-Tabellen fuer die Tests. */
public final class FwDb {
    private FwDb() {
    }

    /** Verbindet einen neuen Default-Context; {@code sql}: weitere Anweisungen, durch ";\n" getrennt. */
    public static Context connect(String db, SchemaMapping schema, String sql) throws Exception {
        Context ctx = new Context(schema);
        ctx.connect("jdbc:h2:mem:" + db + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1", "SA", "");
        ctx.beDefault();
        ctx.autocommitOff();
        try (Statement st = ctx.connection.createStatement()) {
            st.execute("RUNSCRIPT FROM 'classpath:/de/priletia/uis/fw/fw-schema.sql'");
            for (String s : sql.split(";\n")) {
                st.execute(s);
            }
        }
        ctx.connection.commit();
        return ctx;
    }
}
