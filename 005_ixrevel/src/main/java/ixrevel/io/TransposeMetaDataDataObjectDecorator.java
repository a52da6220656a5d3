package ixrevel.io;

import com.google.common.base.Suppliers;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.collections4.functors.NOPTransformer;
import org.eclipse.collections.impl.map.mutable.primitive.ObjectIntHashMap;

/**
 * An implementation of the {@link DataObjectDecorator} interface that rearranges the data object
 * attributes relative to its meta data. This rearrangement occurs at the data item level; the
 * implementation provided by this class ensures a transformation is performed on the retrieved value
 * on-the-fly.
 */
public final class TransposeMetaDataDataObjectDecorator extends DataObjectDecorator {
	private static final long serialVersionUID = 1L;

    /** The non-null meta data for the decorated {@link DataObject} instance. */
    private final DataObjectMetaData metaData;

    /** The lazily initiated map that contains the data object attributes with their corresponding index. */
    private transient Supplier<ObjectIntHashMap<String>> nameToIndexMapSupplier;



	/**
	 * Initializes this class with the given (non-null) {@link DataObject} instance and meta data.
	 *
	 * @param dob The non-null decorated {@code DataObject} instance
	 * @param metaData The non-null meta data to use
	 */
	public TransposeMetaDataDataObjectDecorator(final DataObject dob, final DataObjectMetaData metaData) {
		super(dob);
		this.metaData = Objects.requireNonNull(metaData, "Meta data must not be null.");
		// The supplier field is transient, so it is created here and again in readObject.
		nameToIndexMapSupplier = newNameToIndexMapSupplier();
	}

	/**
	 * Resets this {@code TransposeMetaDataDataObjectDecorator} instance.
	 *
	 * @param dob The non-null decorated {@code DataObject} instance
	 */
	public void reset(final DataObject dob) {
		setDataObject(dob);
	}

    /**
     * Returns a newly constructed {@link Supplier} instance that lazily initiates a map that associates the
     * attributes (keys) with their corresponding attribute indexes (values). This method uses
     * {@link Suppliers#memoize} to retrieve a memoizing supplier.
     *
     * @return The newly constructed memoizing {@code Supplier} instance
     */
    private Supplier<ObjectIntHashMap<String>> newNameToIndexMapSupplier() {
        // The map is built once, on the first name lookup, from the meta data as it is at that
        // moment. Guava's memoize builds it at most once even under concurrent first calls.
        return Suppliers.memoize(() -> {
            // The capacity is four times the attribute count plus one, so 10 attributes give 41,
            // which leaves room so the map need not grow while it is filled.
            ObjectIntHashMap<String> nameToIndexMap = new ObjectIntHashMap<String>((Objects.requireNonNull(metaData).getAttributeCount() << 2) + 1);
            // The map is filled from the last index down, so for a duplicate name the lowest index
            // is written last and wins.
            for (int i = metaData.getAttributeCount(); i-- > 0;) {
                nameToIndexMap.put(metaData.getAttributeName(i), i);
            }
            return nameToIndexMap;
        });
    }

    /**
     * A hook method that resets the lazy supplier instance during the deserialization procedure.
     */
    private void readObject(final ObjectInputStream ois) throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
        // After default deserialization the transient supplier is null, so a fresh one is created,
        // and it rebuilds the map on first use.
        nameToIndexMapSupplier = newNameToIndexMapSupplier();
    }

	/** {@inheritDoc} */
	@Override
	public Object getObject(final int attributeIndex) {
		// The same index selects both the meta data transformer and the delegate value.
		return getTransformer(attributeIndex).apply(delegate().getObject(attributeIndex));
	}

	/** {@inheritDoc} */
	@Override
	public Object getObject(final String attributeName) {
		// An unknown name maps to -1, which is passed to getObject unchanged.
		return getObject(getIndex(attributeName));
	}

	/** {@inheritDoc} */
	@Override
	public int size() {
		// The size comes from the meta data, not from the delegate, so the iterator walks the meta
		// data's attributes.
		return metaData.getAttributeCount();
	}

	/** {@inheritDoc} */
	@Override
	public Iterator<Object> iterator() {
		return new Iterator<Object>() {
			int i;

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

			@Override
			public boolean hasNext() {
				return i < size();
			}

			@Override
			public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return getObject(i++);
			}
		};
	}

	/** {@inheritDoc} */
	@Override
	public DataObjectMetaData getMetaData() {
		return metaData;
	}

	/**
	 * Returns the transformer to apply on the item at index {@code attribueIndex}; if no such transformer
	 * exists the {@link NOPTransformer} is returned.
	 *
	 * @param attribueIndex The item index (0-based)
	 * @return The non-null transformer to apply
	 */
	private Function<Object, Object> getTransformer(final int attribueIndex) {
		Function<Object, Object> transformer = metaData.getTransformer(attribueIndex);
		// A null transformer is replaced by the pass-through transformer, so callers can always
		// apply the result.
		return transformer == null ? NOPTransformer.<Object>nopTransformer() : transformer;
	}

	/**
	 * Returns the index associated with the given data object attribute name.
	 *
	 * @param attributeName The non-null name of the data object item
	 * @return The index associated with the item, or -1 if the item does not exist
	 */
	private int getIndex(final String attributeName) {
		return nameToIndexMapSupplier.get().getIfAbsent(attributeName, -1);
	}
}
