/*
 * Turns an input into a java.util.Date: Date inputs pass through unchanged, anything else is
 * reduced to a trimmed string and parsed with the date format from the base class. An empty
 * trimmed string and unparseable text both yield null rather than an exception, so callers must
 * handle null.
 */
package ixrevel.functors;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Customized, tolerative implementation that describes {@link Date} instances computed by {@link DateFormat#parse(String)}. If the
 * given input is already a Date instance, it will be returned unchanged.
 */
public class DateTransformer extends AbstractDateTransformer implements Function<Object, Date> {

    private static final Logger logger = LoggerFactory.getLogger(DateTransformer.class);
    private static final DateTransformer DEFAULT_INSTANCE = new DateTransformer();

    private DateTransformer() {
        super();
    }

    /**
     * Takes a per-thread DateFormat, since DateFormat instances are not synchronized.
     */
    public DateTransformer(final ThreadLocal<DateFormat> dateFormatter) {
        super(dateFormatter);
    }

    public static DateTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Date apply(final Object input) {

        if (input instanceof Date dateInput) {
            return dateInput;
        } else {
            final var trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
            if (trimmedInput.isEmpty()) {
                return null;
            }
            try {
                // Tabs become spaces before parsing; DateFormat.parse(String) may succeed without
                // consuming the whole text.
                return this.getDateFormat().parse(trimmedInput.replace('\t', ' '));
            } catch (final ParseException tolerate) {
                // The parse failure survives only as the cause of a debug log entry.
                logger.atDebug().setCause(tolerate).log();
                return null;
            }
        }
    }
}
