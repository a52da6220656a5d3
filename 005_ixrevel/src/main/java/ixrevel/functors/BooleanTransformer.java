package ixrevel.functors;

import java.util.function.Function;

/**
 * Transformer implementation that converts Strings that match "true" (ignoring case) or "1" into {@code Boolean.TRUE} and any
 * other String into {@code Boolean.FALSE}. Boolean and null inputs are returned unchanged, other non-String-based input types are
 * converted to their trimmed String value first.
 */
public enum BooleanTransformer implements Function<Object, Boolean> {

    SINGLETON_INSTANCE;

    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean apply(final Object input) {
        // Boolean and null inputs skip parsing and come back as they are; anything else is
        // compared as trimmed text, so " TRUE " and "1" give true and every other text gives
        // false.
        if (!(input instanceof Boolean) && input != null) {
            final var trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
            return String.valueOf(true).equalsIgnoreCase(trimmedInput) || "1".equals(trimmedInput) ? true : false;
        } else {
            return (Boolean) input;
        }
    }

    public static BooleanTransformer instance() {
        return SINGLETON_INSTANCE;
    }
}
