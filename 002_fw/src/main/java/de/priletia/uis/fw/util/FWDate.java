/*
 * A Date whose toString shows only the day as dd.MM.yyyy in the default time zone; wrap passes
 * null through.
 */
package de.priletia.uis.fw.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Datum, das sich als dd.MM.yyyy darstellt.
 */
public class FWDate extends Date {
    private static final long serialVersionUID = 1L;

    public FWDate(long time) {
        super(time);
    }

    public FWDate(Date date) {
        super(date.getTime());
    }

    public static FWDate wrap(Date date) {
        return date == null ? null : new FWDate(date);
    }

    @Override
    public String toString() {
        // A new formatter on each call, so no SimpleDateFormat instance is shared between callers.
        return new SimpleDateFormat("dd.MM.yyyy").format(this);
    }
}
