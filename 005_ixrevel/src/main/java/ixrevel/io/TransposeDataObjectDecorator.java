package ixrevel.io;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * An implementation of the {@link DataObjectDecorator} interface that rearranges the data object
 * attributes relative to its delegate object. This {@code TransposeDataObjectDecorator} instance is either
 * in strict or in non-strict mode. In strict mode indexes beyond the mappings are rejected;
 * in non-strict mode such indexes yield no attribute.
 */
public final class TransposeDataObjectDecorator extends DataObjectDecorator {
	private static final long serialVersionUID = 1L;

	/**
	 * An implementation of the {@link DataObjectMetaData} interface whose attributes are ordered
	 * conform the redirected attributes as defined by this {@link TransposeDataObjectDecorator}
	 * instance.
	 *
	 * @see DataObjectMetaData
	 */
	private class RedirectedDataObjectMetaData extends DataObjectMetaDataDecorator {
		private static final long serialVersionUID = 1L;

		/** Initializes this class using the given meta data instance. */
		public RedirectedDataObjectMetaData(final DataObjectMetaData metaData) {
			super(metaData);
		}

		/** {@inheritDoc} */
		@Override
		public int getAttributeCount() {
			// The count comes from the mappings, not from the delegate's attributes, so it matches
			// the decorator's size(). As a non-static inner class this reads the enclosing
			// decorator's current mappings, so a later setMappings changes what this meta data
			// reports.
			return mappings.length;
		}

		/** {@inheritDoc} */
		@Override
		public String getAttributeName(final int attributeIndex) {
			rangeCheck(attributeIndex);

			String attributeName = null;
			// This uses the same redirection as getObject: an index past the mappings in
			// non-strict mode, or one mapped to -1, yields null without asking the delegate.
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];
				if (redirectionIndex != -1) {
					attributeName = super.getAttributeName(redirectionIndex);
				}
			}

			return attributeName;
		}

		/** {@inheritDoc} */
		@Override
		public String getAttributeLabel(final int attributeIndex) {
			rangeCheck(attributeIndex);

			String attributeLabel = null;
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];
				if (redirectionIndex != -1) {
					attributeLabel = super.getAttributeLabel(redirectionIndex);
				}
			}

			return attributeLabel;
		}

		/** {@inheritDoc} */
		@Override
		public Class<?> getAttributeClass(final int attributeIndex) {
			rangeCheck(attributeIndex);

			Class<?> attributeClass = null;
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];
				if (redirectionIndex != -1) {
					attributeClass = super.getAttributeClass(redirectionIndex);
				}
			}

			return attributeClass;
		}

		/** {@inheritDoc} */
		@Override
		public boolean isMandatory(final int attributeIndex) {
			rangeCheck(attributeIndex);

			boolean mandatory = false;
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];
				if (redirectionIndex != -1) {
					mandatory = super.isMandatory(redirectionIndex);
				}
			}

			return mandatory;
		}

		/** {@inheritDoc} */
		@Override
		public Optional<Object> getDefaultValue(final int attributeIndex) {
			rangeCheck(attributeIndex);

			Object defaultValue = null;
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];
				if (redirectionIndex != -1) {
					Optional<Object> redirected = super.getDefaultValue(redirectionIndex);
					// A null Optional from the delegate is treated as no default, so every
					// unmapped or empty case comes back as Optional.empty().
					if (redirected != null) {
						defaultValue = redirected.orElse(null);
					}
				}
			}

			return Optional.ofNullable(defaultValue);
		}

		/** {@inheritDoc} */
		@Override
		public Function<Object, Object> getTransformer(final int attributeIndex) {
			rangeCheck(attributeIndex);

			Function<Object, Object> transformer = null;
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];
				if (redirectionIndex != -1) {
					transformer = super.getTransformer(redirectionIndex);
				}
			}

			return transformer;
		}
	}

    /** The current mapping between the originating data objects attributes (keys) and the redirected attributes (values). */
    private int[] mappings;

    /** An instance of a redirected data object meta data instance. */
    private RedirectedDataObjectMetaData metaData;



	/**
	 * Initializes this class with the given (non-null) {@link DataObject} instance and the initial mappings.
	 *
	 * @param dob The non-null decorated {@code DataObject} instance
	 * @param mappings The non-null initial mappings
	 */
	public TransposeDataObjectDecorator(final DataObject dob, final int[] mappings) {
		super(dob);
		setMappings(mappings);
	}

	/**
	 * Sets the mappings to use on the decorated {@link DataObject} instance.
	 *
	 * @param mappings The mappings between the originating data objects attributes (keys) and the redirected attributes (values)
	 */
	public final void setMappings(final int[] mappings) {
		// The array is copied so the caller cannot change the mapping afterward. Entry i is the
		// delegate index shown at position i, and -1 leaves position i empty. For example, {2, -1,
		// 0} shows delegate attribute 2, then nothing, then attribute 0, with size 3.
		this.mappings = Objects.requireNonNull(mappings, "Mapping must not be null.").clone();
	}

	/**
	 * Returns the mappings this {@code TransposeDataObjectDecorator} instance currently uses.
	 *
	 * @return The mappings between the originating data objects attributes (keys) and the redirected attributes (values)
	 */
	public final int[] getMappings() {
		// A copy is returned so callers cannot alter the live mappings.
		return mappings.clone();
	}

	/**
	 * Resets this {@code TransposeDataObjectDecorator} instance.
	 *
	 * @param dob The non-null decorated {@code DataObject} instance
	 */
	public void reset(final DataObject dob) {
		// The current mappings are kept, so they are applied unchanged to the new delegate.
		setDataObject(dob);
	}

    /** {@inheritDoc} */
    @Override
    public Object getObject(final int attributeIndex) {
        // Negative indexes always throw. In non-strict mode an index at or past the mappings
        // length returns null.
        rangeCheck(attributeIndex);
        Object attribute = null;
        if (attributeIndex < mappings.length) {
            // Only -1 is treated as unmapped; any other value is passed straight to the delegate
            // as an index.
            int redirectionIndex = mappings[attributeIndex];
            if (redirectionIndex != -1) {
                attribute = delegate().getObject(redirectionIndex);
            }
        }

        return attribute;
    }

    /** {@inheritDoc} */
    @Override
    public boolean containsObject(final int attributeIndex) {
        rangeCheck(attributeIndex);
        if (attributeIndex < mappings.length) {
            int redirectionIndex = mappings[attributeIndex];
            if (redirectionIndex != -1) {
                // Positions that are unmapped or beyond the mappings report false without
                // consulting the delegate.
                return delegate().containsObject(redirectionIndex);
            }
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public int size() {
        return mappings.length;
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
                // The mappings length is read on every call, so a setMappings during iteration
                // changes where iteration stops. Unmapped positions yield null rather than being
                // skipped.
                return i < mappings.length;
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
        // While the field is null, each call wraps the delegate's current meta data in a new
        // instance.
        return metaData == null ? new RedirectedDataObjectMetaData(delegate().getMetaData())
        		                : metaData;
    }

    /**
     * Throws an exception whenever the index {@code i} passed is negative or, in strict mode, out of bounds.
     *
     * @param i The attribute index to check
     */
    private void rangeCheck(final int i) {
        if (i < 0 || (isStrict() && i >= mappings.length)) {
            // The reported size is the mappings length, not the delegate's size.
            throw new NoSuchElementException("Index: " + i + ", Size: " + mappings.length);
        }
    }
}
