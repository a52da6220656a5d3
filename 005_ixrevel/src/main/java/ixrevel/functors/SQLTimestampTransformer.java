package ixrevel.functors;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Customized, tolerative implementation that creates {@link Timestamp}s from the date parsed out of the input with a designated
 * {@link DateFormat}. If the given input is already a SQL Timestamp instance, the same instance will be returned unchanged. Given
 * a Date that is not a SQL Timestamp, it will be converted into a new SQL Timestamp according to its Time getter.
 */
public final class SQLTimestampTransformer extends AbstractDateTransformer implements Function<Object, Timestamp> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SQLTimestampTransformer.class);
    private static final SQLTimestampTransformer DEFAULT_INSTANCE = new SQLTimestampTransformer();

    private SQLTimestampTransformer() {
        super();
    }

    public SQLTimestampTransformer(final ThreadLocal<DateFormat> dateFormatter) {
        super(dateFormatter);
    }

    public static SQLTimestampTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Timestamp apply(final Object input) {

        // Timestamp is a subclass of Date, so it must be tested first to keep the same instance.
        // Other Dates, java.sql.Date included, become a new Timestamp with the same milliseconds.
        if (input instanceof Timestamp timestamp) {
            return timestamp;
        } else if (input instanceof Date date) {
            return new Timestamp(date.getTime());
        }

        final var trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
        // Blank text yields null.
        if (trimmedInput.isEmpty()) {
            return null;
        }

        try {
            // The result carries only the parsed milliseconds. Parse failures are logged at debug
            // and yield null.
            return new Timestamp(this.getDateFormat().parse(trimmedInput).getTime());
        } catch (final ParseException ignored) {
            LOGGER.debug("Ignored transformation failure for input: " + input, ignored);
        }

        return null;
    }
}
