/*
 * A Number that holds a double together with a minimum and maximum number of fraction digits;
 * toString prints it in German notation, so value 1234.5 with 2 digits prints as 1.234,50. The
 * numeric accessors return the raw value, and the int and long conversions truncate it.
 */
package de.priletia.uis.fw.util;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

/**
 * Zahl, die sich mit festen Nachkommastellen (deutsch) darstellt.
 */
public class FWFormatDouble extends Number {
    private static final long serialVersionUID = 1L;

    private final double mValue;
    private final int mMinDigits;
    private final int mMaxDigits;

    public FWFormatDouble(double value, int digits) {
        this(value, digits, digits);
    }

    /**
     * Package-private, so classes in this package can set minimum and maximum separately; public
     * callers get equal limits.
     */
    FWFormatDouble(double value, int minDigits, int maxDigits) {
        mValue = value;
        mMinDigits = minDigits;
        mMaxDigits = maxDigits;
    }

    @Override
    public double doubleValue() {
        return mValue;
    }

    @Override
    public float floatValue() {
        return (float) mValue;
    }

    @Override
    public long longValue() {
        return (long) mValue;
    }

    @Override
    public int intValue() {
        return (int) mValue;
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so a subclass instance never equals a base instance; the
        // comparison uses the value and both digit limits.
        return o != null && o.getClass() == getClass() && ((FWFormatDouble) o).mValue == mValue
                && ((FWFormatDouble) o).mMinDigits == mMinDigits && ((FWFormatDouble) o).mMaxDigits == mMaxDigits;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mValue, mMinDigits, mMaxDigits);
    }

    @Override
    public String toString() {
        NumberFormat f = NumberFormat.getNumberInstance(Locale.GERMANY);
        f.setMinimumFractionDigits(mMinDigits);
        f.setMaximumFractionDigits(mMaxDigits);
        // Digits beyond the maximum are rounded by NumberFormat's default HALF_EVEN: 2.5 with 0
        // digits prints as 2.
        return f.format(mValue);
    }
}
