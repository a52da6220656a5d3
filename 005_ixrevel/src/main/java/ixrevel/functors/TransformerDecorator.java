/*
 * Forwards apply to a wrapped function that can be swapped at runtime, so callers keep one
 * reference while its behaviour changes.
 */
package ixrevel.functors;

import java.util.Objects;
import java.util.function.Function;

public class TransformerDecorator<O>
implements Function<Object, O>
{

    /**
     * The constructors accept null but setTransformer rejects it; until a function is set, apply
     * throws NullPointerException.
     */
    Function<Object, O> transformer;

    public TransformerDecorator()
    {
        this(null);
    }

    public TransformerDecorator(Function<Object, O> transformer)
    {
        this.transformer = transformer;
    }

    public final void setTransformer(Function<Object, O> transformer)
    {
        this.transformer = Objects.requireNonNull((transformer));
    }

    public final Function<Object, O> getTransformer()
    {
        return transformer;
    }

    @Override
    public O apply(Object input)
    {
        return transformer.apply(input);
    }

}
