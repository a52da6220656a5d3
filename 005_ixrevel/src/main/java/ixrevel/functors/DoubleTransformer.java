package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.function.Function;

import org.apache.commons.collections4.FunctorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Customized, lenient transformer implementation that converts {@code Number}s (i.e. - all subtypes of Number) into
 * {@code Double}s valued according to {@link Number#doubleValue()}.
 * <p>
 * Additionally, this transformer is able to parse Strings into {@code Double}s according to a {@link NumberFormat} taking optional
 * locale-specific properties like prefixes, suffixes, decimals and thousands separators etc. into account.
 */
public final class DoubleTransformer extends AbstractNumberTransformer implements Function<Object, Double> {

    private static final Logger logger = LoggerFactory.getLogger(DoubleTransformer.class);
    private static final DoubleTransformer DEFAULT_INSTANCE = new DoubleTransformer();

    private DoubleTransformer() {
        super();
    }

    DoubleTransformer(final ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static DoubleTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Double apply(final Object input) {

        // Double inputs come back unchanged; other Numbers widen through doubleValue.
        if (input instanceof Double doubleInput) {
            return doubleInput;
        } else if (input instanceof Number numberInput) {
            return numberInput.doubleValue();
        } else {

            final var trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
            // Blank text yields null.
            if (trimmedInput.isEmpty()) {
                return null;
            }

            try {
                final var tracker = new ParsePosition(0);
                final var number = this.getNumberFormat().parse(trimmedInput, tracker);
                // The format must consume the whole text, e.g. "1.5x" stops early and counts as a
                // failure. There is no fractional-digit check here.
                if (tracker.getErrorIndex() != -1 || tracker.getIndex() < trimmedInput.length()) {
                    throw new NumberFormatException("Failed to transform input object:\"" + input + "\"");
                }

                // parse can return a Long for integral text such as "42", which is widened to
                // Double.
                return number instanceof Double doubleValue ? doubleValue : Double.valueOf(number.doubleValue());
            } catch (final NumberFormatException nfe) {
                // The first failure is logged at debug. Double.valueOf then gets a second try and
                // may accept text the format stopped on, such as "1e3". If both fail, a
                // FunctorException is thrown with the first failure as cause.
                logger.atDebug().setCause(nfe).log();
                try {
                    return Double.valueOf(trimmedInput);
                } catch (final NumberFormatException failure) {
                    throw new FunctorException(failure.initCause(nfe));
                }
            }
        }
    }
}
