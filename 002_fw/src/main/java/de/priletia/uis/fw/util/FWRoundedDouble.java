package de.priletia.uis.fw.util;

/**
 * Auf hoechstens {@code maxDigits} Nachkommastellen gerundete Zahl, dargestellt mit mindestens
 * {@code minDigits}.
 */
public class FWRoundedDouble extends FWFormatDouble {
    private static final long serialVersionUID = 1L;

    private FWRoundedDouble(double value, int minDigits, int maxDigits) {
        super(FWDouble.round(value, maxDigits), minDigits, maxDigits);
    }

    /** null bleibt null. */
    public static FWRoundedDouble adapt(Number value, int minDigits, int maxDigits) {
        return value == null ? null : new FWRoundedDouble(value.doubleValue(), minDigits, maxDigits);
    }
}
