/*
 * A Date whose toString gives day and time as dd.MM.yyyy HH:mm:ss in the default time zone.
 */
package de.priletia.uis.fw.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Zeitpunkt, der sich als dd.MM.yyyy HH:mm:ss darstellt.
 */
public class FWDateTime extends Date {
    private static final long serialVersionUID = 1L;

    public FWDateTime() {
        super();
    }

    /**
     * Private, so from outside an existing Date reaches this type only through wrap, which passes
     * null through.
     */
    private FWDateTime(long time) {
        super(time);
    }

    public static FWDateTime wrap(Date date) {
        return date == null ? null : new FWDateTime(date.getTime());
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(this);
    }
}
