package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.function.Function;

import org.apache.commons.collections4.FunctorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Customized, lenient transformer implementation that converts {@code Number}s (i.e. - all subtypes of Number) into {@code Short}s
 * valued according to {@link Number#shortValue()} while ignoring any fractional digits.
 * <p>
 * Additionally, this transformer is able to parse Strings into {@code Short}s according to a {@link NumberFormat} taking optional
 * locale-specific properties like prefixes, suffixes, decimals and thousands separators etc. into account.
 */
public final class ShortTransformer extends AbstractNumberTransformer implements Function<Object, Short> {

    private static final Logger logger = LoggerFactory.getLogger(ShortTransformer.class);
    public static final ShortTransformer DEFAULT_INSTANCE = new ShortTransformer();

    private ShortTransformer() {
        super();
    }

    public ShortTransformer(final ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static ShortTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Short apply(final Object input) {

        // Short inputs come back unchanged; other Numbers go through shortValue, which truncates
        // and wraps, e.g. 40000 gives -25536.
        if (input instanceof Short shortInput) {
            return shortInput;
        } else if (input instanceof Number numberInput) {
            return numberInput.shortValue();
        } else {

            final var trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
            if (trimmedInput.isEmpty()) {
                // Blank text yields null.
                return null;
            }

            try {
                final var tracker = new ParsePosition(0);
                final var number = this.getNumberFormat().parse(trimmedInput, tracker);
                // Stopping early is a failure. A Double result must equal its short value, so
                // "1.5" is refused instead of rounded.
                if (tracker.getErrorIndex() != -1 || tracker.getIndex() < trimmedInput.length()) {
                    throw new NumberFormatException("Failed to transform input object:\"" + input + "\"");
                } else if (number instanceof Double && !number.equals((double) number.shortValue())) {
                    // - refuse to perform rounding
                    throw new NumberFormatException("Significant fractional digits encountered:\"" + input + "\"");
                } else if (number.longValue() < Short.MIN_VALUE || number.longValue() > Short.MAX_VALUE) {
                    // - refuse to wrap values beyond short range
                    throw new NumberFormatException("Value out of short range:\"" + input + "\"");
                }

                // Values beyond short range were refused above and go on to the fallback,
                // e.g. "40000" is not turned into -25536.
                return number.shortValue();
            } catch (final NumberFormatException nfe) {
                // The first failure is logged at debug and Short.valueOf gets a second try. Its
                // failure carries the first as cause inside a FunctorException.
                logger.atDebug().setCause(nfe).log();
                try {
                    return Short.valueOf(trimmedInput);
                } catch (final NumberFormatException exceptionOnSecondAttempt) {
                    throw new FunctorException(exceptionOnSecondAttempt.initCause(nfe));
                }
            }
        }
    }
}
