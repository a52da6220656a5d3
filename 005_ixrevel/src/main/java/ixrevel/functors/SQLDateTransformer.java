package ixrevel.functors;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Customized, tolerative extension to the Transform implementation that returns native SQL {@link Date} instances created from
 * the date parsed out of the input with the given {@link DateFormat}. If the given input is already an SQL Date instance, the
 * same instance will be returned unchanged. Given a Date that is not a SQL Date, it will be converted into a new SQL Date with the
 * same time value.
 */
public final class SQLDateTransformer extends AbstractDateTransformer implements Function<Object, Date> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SQLDateTransformer.class);
    private static final SQLDateTransformer DEFAULT_INSTANCE = new SQLDateTransformer();

    private SQLDateTransformer() {
        super();
    }

    public SQLDateTransformer(final ThreadLocal<DateFormat> dateFormatter) {
        super(dateFormatter);
    }

    public static SQLDateTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Date apply(final Object input) {

        // java.sql.Date is a subclass of java.util.Date, so it must be tested first to keep the
        // same instance. Other Dates are copied by their millisecond value.
        if (input instanceof Date date) {
            return date;
        } else if (input instanceof java.util.Date utilDate) {
            return new Date(utilDate.getTime());
        }

        final var trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
        // Blank text yields null.
        if (trimmedInput.isEmpty()) {
            return null;
        }

        try {
            // The parsed instant is kept as it is, time of day included. Parse failures are logged
            // at debug and yield null.
            final var time = this.getDateFormat().parse(trimmedInput).getTime();
            return new Date(time);
        } catch (final ParseException ignored) {
            LOGGER.debug("Ignored transformation failure for input: " + input, ignored);
        }

        return null;
    }
}
