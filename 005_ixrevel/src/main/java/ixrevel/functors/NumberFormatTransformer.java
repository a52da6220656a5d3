package ixrevel.functors;

import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Customized, tolerative transformer that presents the reverse of {@link NumberTransformer}, i.e.- arbitrary Number-typed input
 * will be formatted according to a defined {@link java.text.NumberFormat}. For non Number-typed input, it tries to return the
 * String formed by {@link String#valueOf(Object)} without failing on any errors.
 */
public final class NumberFormatTransformer extends AbstractNumberTransformer implements Function<Object, String> {

    private static final Logger LOGGER = LoggerFactory.getLogger(NumberFormatTransformer.class);
    private static final NumberFormatTransformer DEFAULT_INSTANCE = new NumberFormatTransformer();

    private NumberFormatTransformer() {
        super();
    }

    public static NumberFormatTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public String apply(final Object input) {

        // Only Numbers are formatted. A format rejection is logged at debug and falls back to the
        // String.valueOf text.
        if (input instanceof Number) {
            try {
                return this.getNumberFormat().format(input);
            } catch (final IllegalArgumentException ignored) {
                LOGGER.debug("Ignored transformation failure for input: " + input, ignored);
            }
        }
        // Null stays null instead of becoming "null"; non-Number input is never formatted.
        return input == null ? null : String.valueOf(input);
    }
}
