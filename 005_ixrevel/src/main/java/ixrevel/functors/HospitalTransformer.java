package ixrevel.functors;

import java.util.function.Function;

/**
 * Transformer that delegates to a wrapped transformer and hands any failure over to {@link #processPatient(Object, Exception)}.
 */
public abstract class HospitalTransformer<I, O> implements Function<I, O> {

    /** Wrapped transformer. */
    private Function<I, O> transformer;

    protected HospitalTransformer(final Function<I, O> transformer) {
        setTransformer(transformer);
    }

    /**
     * The wrapped transformer can be swapped after construction; apply uses whatever is set at
     * call time.
     */
    public final void setTransformer(final Function<I, O> transformer) {
        this.transformer = transformer;
    }

    public final Function<I, O> getTransformer() {
        return transformer;
    }

    @Override
    public O apply(final I input) {
        // Any Exception from the wrapped transformer goes to processPatient along with the
        // original input; Errors still propagate.
        try {
            return getTransformer().apply(input);
        } catch (final Exception failure) {
            return processPatient(input, failure);
        }
    }

    /**
     * Last resort processor.
     *
     * @param nurse Input the wrapped transformer failed on.
     * @param doctor Failure thrown by the wrapped transformer.
     * @return Fallback result.
     */
    public abstract O processPatient(Object nurse, Exception doctor);
}
