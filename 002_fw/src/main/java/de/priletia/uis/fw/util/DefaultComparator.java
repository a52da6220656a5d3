/*
 * A shared comparator for mixed values, tried in order: nulls sort first, any two Numbers compare
 * as doubles, same-class Comparables other than String use their natural order, and everything
 * else compares by toString under a German Collator.
 */
package de.priletia.uis.fw.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Vergleicht beliebige Werte: null zuerst, Zahlen nach Wert, andere vergleichbare Werte gleicher
 * Klasse natuerlich, sonst den Text deutsch sortiert.
 */
public final class DefaultComparator implements Comparator<Object> {
    private static final DefaultComparator INSTANCE = new DefaultComparator();

    private final Collator mCollator = Collator.getInstance(Locale.GERMAN);

    public static DefaultComparator getInstance() {
        return INSTANCE;
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public int compare(Object a, Object b) {
        if (a == null || b == null) {
            // Two nulls are equal; a single null sorts before anything else.
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number x && b instanceof Number y) {
            // Compared as doubles, so Integer 2 and Double 2.0 are equal.
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        // Strings are left out so they reach the collator. The same-class check sends, for
        // example, a Date against an FWDate to the text comparison instead of compareTo.
        if (a instanceof Comparable ca && !(a instanceof String) && a.getClass() == b.getClass()) {
            return ca.compareTo(b);
        }
        return mCollator.compare(a.toString(), b.toString());
    }
}
