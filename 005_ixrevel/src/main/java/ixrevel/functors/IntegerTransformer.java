package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.function.Function;

import org.apache.commons.collections4.FunctorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Customized, lenient transformer implementation that converts {@code Number}s (i.e. - all subtypes of Number) into
 * {@code Integer}s valued according to {@link Number#intValue()} while ignoring any fractional digits.
 * <p>
 * Additionally, this transformer is able to parse Strings into {@code Integer}s according to a {@link NumberFormat} taking
 * optional locale-specific properties like prefixes, suffixes, decimals and thousands separators etc. into account.
 */
public final class IntegerTransformer extends AbstractNumberTransformer implements Function<Object, Integer> {

    private static final Logger logger = LoggerFactory.getLogger(IntegerTransformer.class);
    private static final IntegerTransformer DEFAULT_INSTANCE = new IntegerTransformer();

    private IntegerTransformer() {
        super();
    }

    IntegerTransformer(final ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static IntegerTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Integer apply(final Object input) {

        // Integer inputs come back unchanged; other Numbers go through intValue, which truncates
        // and wraps, e.g. 3.9 gives 3 and 3000000000L gives -1294967296.
        if (input instanceof Integer integerInput) {
            return integerInput;
        } else if (input instanceof Number numberInput) {
            return numberInput.intValue();
        } else {

            final var trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
            // Blank text yields null.
            if (trimmedInput.isEmpty()) {
                return null;
            }

            try {
                final var tracker = new ParsePosition(0);
                // - first try number format parsing
                final var number = this.getNumberFormat().parse(trimmedInput, tracker);
                // Stopping early is a failure, e.g. "12px" stops at index 2. A Double result must
                // equal its int value, so "12.5" is refused instead of rounded.
                if (tracker.getErrorIndex() != -1 || tracker.getIndex() < trimmedInput.length()) {
                    // - throw to indicate failure of parsing
                    throw new NumberFormatException("Failed to transform input object:\"" + input + "\"");
                } else if (number instanceof Double && !number.equals((double) number.intValue())) {
                    // - refuse to perform rounding
                    throw new NumberFormatException("Significant fractional digits encountered:\"" + input + "\"");
                } else if (number instanceof Long && !number.equals((long) number.intValue())) {
                    // - refuse to wrap values outside the int range
                    throw new NumberFormatException("Value out of integer range:\"" + input + "\"");
                }
                // An integral value beyond int range is refused above, e.g. "3000000000".
                return number.intValue();
            } catch (final NumberFormatException nfe) {
                // The first failure is logged at debug and Integer.valueOf gets a second try. If
                // both fail, a FunctorException carries the first failure as cause.
                logger.atDebug().setCause(nfe).log();
                try {
                    // - the second attempt is to apply the default decimal parsing mechanism
                    return Integer.valueOf(trimmedInput);
                } catch (final NumberFormatException failure) {
                    throw new FunctorException(failure.initCause(nfe));
                }
            }
        }
    }
}
