/*
 * Draws the next value of the database sequence named after a table with the suffix _SEQ, using
 * the given Context's connection.
 */
package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.Signal;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Liefert neue IDs aus der Sequenz {@code <Tabelle>_SEQ}.
 */
public final class FWSequenzNummerGenerator {
    private FWSequenzNummerGenerator() {
    }

    public static long naechsteNummerFuer(String tableName, Context context) {
        // The table name is concatenated into the statement; for ORDERS it reads select
        // ORDERS_SEQ.nextval from dual.
        String sql = "select " + tableName + "_SEQ.nextval from dual";
        try (Statement st = context.connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        } catch (SQLException ex) {
            new Signal().message("Keine neue Nummer für " + tableName).cause(ex).raiseError();
            // This return is reached only if raiseError returns without throwing; 0 then stands
            // for no number.
            return 0;
        }
    }
}
