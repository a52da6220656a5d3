/*
 * Central place for shared display formats.
 */
package de.priletia.uis.fw.gui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Einheitliche Anzeigeformate.
 */
public final class FormatProvider {
    private FormatProvider() {
    }

    /**
     * Returns a new formatter on each call, so callers never share one mutable instance.
     */
    public static DateFormat getDateTimeFormat() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    }
}
