package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.function.Function;

import org.apache.commons.collections4.FunctorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Customized, lenient transformer implementation that converts {@code Number}s (i.e. - all subtypes of Number) into
 * {@code Float}s valued according to {@link Number#floatValue()}.
 * <p>
 * Additionally, this transformer is able to parse Strings into {@code Float}s according to a {@link NumberFormat} taking optional
 * locale-specific properties like prefixes, suffixes, decimals and thousands separators etc. into account.
 */
public final class FloatTransformer extends AbstractNumberTransformer implements Function<Object, Float> {

    private static final Logger logger = LoggerFactory.getLogger(FloatTransformer.class);
    private static final FloatTransformer DEFAULT_INSTANCE = new FloatTransformer();

    private FloatTransformer() {
        super();
    }

    FloatTransformer(final ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static FloatTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Float apply(final Object input) {

        // Float inputs come back unchanged; other Numbers go through floatValue, which can lose
        // precision, e.g. 16777217 becomes 16777216.0.
        if (input instanceof Float floatInput) {
            return floatInput;
        } else if (input instanceof Number numberInput) {
            return numberInput.floatValue();
        } else {

            final var trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
            // Blank text yields null.
            if (trimmedInput.isEmpty()) {
                return null;
            }

            try {
                final var tracker = new ParsePosition(0);
                final var number = this.getNumberFormat().parse(trimmedInput, tracker);
                // Text the format does not fully consume counts as a failure and moves on to
                // Float.valueOf.
                if (tracker.getErrorIndex() != -1 || tracker.getIndex() < trimmedInput.length()) {
                    throw new NumberFormatException("Failed to transform input object:\"" + input + "\"");
                }
                // There is no fractional-digit check; whatever the format returns is narrowed to
                // float.
                return number.floatValue();
            } catch (final NumberFormatException nfe) {
                // The first failure is logged at debug. If Float.valueOf also fails, it becomes
                // the cause of the thrown FunctorException.
                logger.atDebug().setCause(nfe).log();
                try {
                    return Float.valueOf(trimmedInput);
                } catch (final NumberFormatException failure) {
                    throw new FunctorException(failure.initCause(nfe));
                }
            }
        }
    }
}
