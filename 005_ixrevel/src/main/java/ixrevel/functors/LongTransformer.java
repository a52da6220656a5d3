package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.function.Function;

import org.apache.commons.collections4.FunctorException;

/**
 * Customized, lenient transformer implementation that converts {@code Number}s (i.e. - all subtypes of Number) into {@code Long}s
 * valued according to {@link Number#longValue()} while ignoring any fractional digits.
 * <p>
 * Additionally, this transformer is able to parse Strings into {@code Long}s according to a {@link NumberFormat} taking optional
 * locale-specific properties like prefixes, suffixes, decimals and thousands separators etc. into account.
 */
public final class LongTransformer extends AbstractNumberTransformer implements Function<Object, Long> {

    private static final LongTransformer DEFAULT_INSTANCE = new LongTransformer();

    private LongTransformer() {
        super();
    }

    LongTransformer(final ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static LongTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Long apply(final Object input) {

        // Long inputs come back unchanged; other Numbers go through longValue, which drops
        // fractions, e.g. 7.9 gives 7.
        if (input instanceof Long longInput) {
            return longInput;
        } else if (input instanceof Number numberInput) {
            return numberInput.longValue();
        } else {

            final var trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
            // Blank text yields null.
            if (trimmedInput.isEmpty()) {
                return null;
            }

            try {

                final var tracker = new ParsePosition(0);
                final var number = this.getNumberFormat().parse(trimmedInput, tracker);
                // A parse error or text the format does not fully consume is a failure. A Double
                // result must equal its long value, so "7.5" is refused instead of rounded.
                if (tracker.getErrorIndex() != -1 || tracker.getIndex() < trimmedInput.length()) {
                    throw new NumberFormatException("Failed to transform input object:\"" + input + "\"");
                } else if (number instanceof Double && !number.equals((double) number.longValue())) {
                    throw new NumberFormatException("Significant fractional digits encountered:\"" + input + "\"");
                }

                return number.longValue();
            } catch (final NumberFormatException numberFormatException) {
                // The retry with Long.valueOf logs nothing. Any Exception it throws is wrapped,
                // with the format failure as its cause.
                try {
                    return Long.valueOf(trimmedInput);
                } catch (final Exception failure) {
                    failure.initCause(numberFormatException);
                    throw new FunctorException(failure);
                }
            }
        }
    }
}
