package ixrevel.functors;

import java.text.NumberFormat;
import java.util.Objects;

/**
 * Base of the number transformers: a per-thread NumberFormat, by default that of the default locale.
 */
public abstract class AbstractNumberTransformer {

    private final ThreadLocal<NumberFormat> numberFormatter;

    protected AbstractNumberTransformer() {
        this(ThreadLocal.withInitial(NumberFormat::getInstance));
    }

    protected AbstractNumberTransformer(final ThreadLocal<NumberFormat> numberFormatter) {
        this.numberFormatter = Objects.requireNonNull(numberFormatter);
    }

    public NumberFormat getNumberFormat() {
        return numberFormatter.get();
    }

    /** The trimmed text of the input; "" for null. */
    static String trimmedStringValueOf(final Object input) {
        return input == null ? "" : String.valueOf(input).trim();
    }
}
