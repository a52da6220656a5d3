/*
 * Rounds doubles half-up to a given number of fraction digits.
 */
package de.priletia.uis.fw.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Kaufmaennisches Runden.
 */
public final class FWDouble {
    private FWDouble() {
    }

    /** Gerundet auf {@code digits} Nachkommastellen, z.B. round(2.345, 2) = 2.35. */
    public static double round(double value, int digits) {
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 2.345 becomes
        // 2.35 and not 2.34.
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }

    public static int roundToInt(double value) {
        // Example: 2.5 gives 3 and -2.5 gives -3, since HALF_UP rounds away from zero.
        return (int) round(value, 0);
    }
}
