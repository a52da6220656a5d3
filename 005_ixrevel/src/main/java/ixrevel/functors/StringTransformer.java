/*
 * Converts any object through String.valueOf using one enum constant, but returns null for null
 * input instead of the string "null".
 */
package ixrevel.functors;

import java.util.function.Function;

public enum StringTransformer
implements Function<Object, String>
{
    SINGLETON_INSTANCE;

    @Override
    public final String apply(Object input)
    {
        return input == null ? null : String.valueOf(input);
    }

    public static StringTransformer instance()
    {
        return SINGLETON_INSTANCE;
    }
}
