package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.function.Function;

import org.apache.commons.collections4.FunctorException;

/**
 * Customized, lenient transformer implementation that converts {@code Number}s (i.e. - all subtypes of Number) into {@code Byte}s
 * valued according to {@link Number#byteValue()} while ignoring any fractional digits.
 * <p>
 * Additionally, this transformer is able to parse Strings into {@code Byte}s according to a {@link NumberFormat} taking optional
 * locale-specific properties like prefixes, suffixes, decimals and thousands separators etc. into account.
 */
public final class ByteTransformer extends AbstractNumberTransformer implements Function<Object, Byte> {

    private static final ByteTransformer DEFAULT_INSTANCE = new ByteTransformer();

    private ByteTransformer() {
        super();
    }

    ByteTransformer(final ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static ByteTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Byte apply(final Object input) {

        // Byte inputs come back as the same instance; other Numbers go through byteValue, which
        // drops fractions and wraps out-of-range values, e.g. 3.9 gives 3 and 300 gives 44.
        if (input instanceof Byte byteInput) {
            return byteInput;
        } else if (input instanceof Number numberInput) {
            return numberInput.byteValue();
        } else {

            final var trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
            // Blank text yields null rather than a failure.
            if (trimmedInput.isEmpty()) {
                return null;
            }

            try {
                return transform(trimmedInput, input);
            } catch (final NumberFormatException nfe) {
                return tranformOnException(trimmedInput, nfe);
            }
        }
    }

    /**
     * The configured NumberFormat must consume the whole text. Any rejection is a
     * NumberFormatException, so apply can retry with Byte.valueOf.
     */
    private Byte transform(final String trimmedInput, final Object input) {
        final var tracker = new ParsePosition(0);
        // - try number format first
        final var number = this.getNumberFormat().parse(trimmedInput, tracker);
        // Stopping early is a failure, e.g. "12abc" stops at index 2. A Double result must equal
        // its byte value, so "12.5" is refused instead of rounded.
        if (tracker.getErrorIndex() != -1 || tracker.getIndex() < trimmedInput.length()) {
            // - throw to indicate failure of parsing
            throw new NumberFormatException("Failed to transform input object:\"" + input + "\"");
        } else if (number instanceof Double && !number.equals((double) number.byteValue())) {
            // - refuse to perform rounding
            throw new NumberFormatException("Significant fractional digits encountered:\"" + input + "\"");
        } else if (number.longValue() < Byte.MIN_VALUE || number.longValue() > Byte.MAX_VALUE) {
            // - refuse to wrap values beyond byte range
            throw new NumberFormatException("Value out of byte range:\"" + input + "\"");
        }
        return number.byteValue();
    }

    /**
     * The second attempt uses Byte.valueOf; if that fails too, its failure carries the format
     * failure as cause inside a FunctorException.
     */
    private static Byte tranformOnException(final String trimmedInput, final NumberFormatException nfe) {
        try {
            // - then try the default parsing mechanism
            return Byte.valueOf(trimmedInput);
        } catch (final NumberFormatException failure) {
            throw new FunctorException(failure.initCause(nfe));
        }
    }
}
