package ixrevel.functors;

import java.text.DateFormat;
import java.util.Objects;

/**
 * Base of the date transformers: a per-thread DateFormat, by default that of the default locale.
 */
public abstract class AbstractDateTransformer {

    private final ThreadLocal<DateFormat> dateFormatter;

    protected AbstractDateTransformer() {
        this(ThreadLocal.withInitial(DateFormat::getInstance));
    }

    protected AbstractDateTransformer(final ThreadLocal<DateFormat> dateFormatter) {
        this.dateFormatter = Objects.requireNonNull(dateFormatter);
    }

    public DateFormat getDateFormat() {
        return dateFormatter.get();
    }
}
