package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.function.Function;

import org.apache.commons.collections4.FunctorException;

/**
 * Customized transformer implementation that converts String-typed input into {@code Number}s as parsed by {@link NumberFormat}.
 * {@code Number} inputs are returned unchanged.
 * <p>
 * A failed parse throws a {@link FunctorException} instead of returning null.
 */
public class NumberTransformer extends AbstractNumberTransformer implements Function<Object, Number> {

    private static final NumberTransformer DEFAULT_INSTANCE = new NumberTransformer();

    protected NumberTransformer() {
        super();
    }

    protected NumberTransformer(final ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static NumberTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Number apply(final Object input) {

        // Numbers of any type come back as the same instance.
        if (input instanceof Number numberInput) {
            return numberInput;
        } else {

            final var trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
            // Blank text yields null.
            if (trimmedInput.isEmpty()) {
                return null;
            }

            final ParsePosition parsePosition = new ParsePosition(0);
            final var parsed = this.getNumberFormat().parse(trimmedInput, parsePosition);
            // Only the error index is checked, so trailing text is ignored, e.g. "12abc" gives 12.
            // There is no fallback parse; a failure throws FunctorException directly.
            if (parsePosition.getErrorIndex() == -1) {
                return parsed;
            } else {
                throw new FunctorException("Failed to transform input object:\"" + input + "\"");
            }
        }
    }
}
