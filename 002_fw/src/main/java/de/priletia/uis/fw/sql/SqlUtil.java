/*
 * Converts between java.util.Date and java.sql.Timestamp through the millisecond time, passing
 * null through unchanged. Sub-millisecond nanos of a Timestamp do not survive dateFromTimestamp.
 */
package de.priletia.uis.fw.sql;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Umwandlungen zwischen Java- und SQL-Datumswerten; null bleibt null.
 */
public final class SqlUtil {
    private SqlUtil() {
    }

    public static Timestamp dateToTimestamp(Date date) {
        return date == null ? null : new Timestamp(date.getTime());
    }

    public static Date dateFromTimestamp(Timestamp ts) {
        return ts == null ? null : new Date(ts.getTime());
    }

    /** Kopie desselben Typs. */
    public static Date dateClone(Date date) {
        // clone keeps the runtime class, so a Timestamp or FWDate stays one.
        return date == null ? null : (Date) date.clone();
    }
}
