/*
 * Converts any object to a string by kind: Date values go through the DateFormat, Number values
 * through the NumberFormat, and anything else through toString, with null passed back as null. The
 * shared instance() object holds clones of the default-locale formats, while the public
 * constructors take formats from the caller. apply is synchronized because format objects hold
 * mutable parse state, so calls on one instance from several threads run one at a time.
 */
package ixrevel.functors;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Objects;
import java.util.function.Function;

public final class StringFormatTransformer
implements Function<Object, String>
{

    private static final StringFormatTransformer DEFAULT_INSTANCE = new StringFormatTransformer();

    private final DateFormat dateFormat;
    private final NumberFormat numberFormat;

    private StringFormatTransformer()
    {
        // Uses copies of the default locale formats
        this((DateFormat) DateFormat.getInstance().clone(), (NumberFormat) NumberFormat.getInstance().clone());
    }

    public StringFormatTransformer(NumberFormat numberFormat)
    {
        this(DateFormat.getInstance(), numberFormat);
    }

    public StringFormatTransformer(DateFormat dateFormat, NumberFormat numberFormat)
    {
        this.dateFormat = Objects.requireNonNull(dateFormat);
        this.numberFormat = Objects.requireNonNull(numberFormat);
    }

    public static StringFormatTransformer instance()
    {
        return DEFAULT_INSTANCE;
    }

    @Override
    public synchronized String apply(Object input)
    {
        // Date is tested before Number. A null input matches neither instanceof test and returns
        // null, not the text "null".
        if (input instanceof Date date)
            return dateFormat.format(date);
        else
            if (input instanceof Number)
                return numberFormat.format(input);
            else
                return input == null ? null : input.toString();
    }

}
