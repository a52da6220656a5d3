package ixrevel.io;

import java.util.Iterator;
import java.util.function.Function;

/**
 * An implementation of the {@link DataObjectDecorator} interface that applies a per-attribute transformer
 * to the items of the decorated {@link DataObject} instance whenever they are retrieved.
 */
public final class TransformDataObjectDecorator extends DataObjectDecorator {
    private static final long serialVersionUID = 1L;

    /** The transformers to apply to the items of the decorated {@link DataObject} instance. */
    private final Function<Object, ?>[] transformers;

    /**
     * Initializes this class with the given (non-null) {@link DataObject} instance and transformers.
     *
     * @param dob The non-null {@code DataObject} instance to decorate
     * @param transformers The non-null transformers to apply
     */
    public TransformDataObjectDecorator(final DataObject dob, final Function<Object, ?>[] transformers) {
        super(dob);
        // The array is copied, so later changes to the caller's array do not reach this decorator;
        // the transformer objects themselves are shared.
        this.transformers = transformers.clone();
    }

    /**
     * Resets this {@code TransformDataObjectDecorator} instance.
     *
     * @param dob The non-null {@code DataObject} instance to decorate
     */
    public void reset(final DataObject dob) {
        // Only the decorated object is swapped and the transformers stay, so the new object is
        // read with the same per-index transformers.
        setDataObject(dob);
    }

    /**
     * Returns the transformer currently set for the item at index {@code attributeIndex}.
     *
     * @param attributeIndex The non-negative index of the item relative to the underlying {@code DataObject} instance
     * @return The transformer currently set for the given item
     */
    private Function<Object, ?> getTransformer(final int attributeIndex) {
        return transformers[attributeIndex];
    }

    /** {@inheritDoc} */
    @Override
    public Object getObject(final int attributeIndex) {
        Object input = super.getObject(attributeIndex);
        // Every read runs the transformer again, and nothing is cached. An index beyond the
        // transformer array throws ArrayIndexOutOfBoundsException, and a null entry throws
        // NullPointerException.
        return getTransformer(attributeIndex).apply(input);
    }

    /** {@inheritDoc} */
    @Override
    public Object getObject(final String attributeName) {
        final int attributeIndex = findObject(attributeName);
        // The by-name read goes through getObject(int), so it gets the same transformer as a read
        // by index.
        return getObject(attributeIndex);
    }

    /** {@inheritDoc} */
    @Override
    public Iterator<Object> iterator() {
        throw new UnsupportedOperationException("This operation is not implemented yet.");
    }

    /** {@inheritDoc} */
    @Override
    public DataObjectMetaData getMetaData() {
        throw new UnsupportedOperationException("This operation is not implemented yet.");
    }
}
