package ixrevel.io;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

/**
 * A simple, list-backed realization of the {@link DataObjectMetaData} interface.
 */
public final class SimpleDataObjectMetaData implements DataObjectMetaData {
    private static final long serialVersionUID = 1L;

    /**
     * Returns metadata based on the given data object, any non-existent information
     * (name, label) is set to the empty string.
     *
     * @param dob The data object to use (may not be null)
     * @return The metadata, never null
     */
    public static DataObjectMetaData forDataObject(final DataObject dob) {
        // Constructs an empty meta data instance.
        SimpleDataObjectMetaData meta = new SimpleDataObjectMetaData();

        // Adopts the original data objects attribute handling.
        final int size = dob.size();
        // Each value of the data object becomes one attribute, in index order, so the result has
        // exactly dob.size() attributes and the values themselves serve as the names.
        for (int i = 0; i < size; i++) {
            // Retrieves the attribute at index i.
            final Object object = dob.getObject(i);
            // Creates a string version of the attribute at index i.
            final String name = object == null ? "" : object.toString();
            // A null value gives the name "" instead of being skipped, which keeps attribute
            // indexes aligned with the data object. The label is set equal to the name, the type
            // to String, not mandatory, with no default value and no transformer.
            meta.addAttributeMetaData(name);
        }
        return meta;
    }

    /** The meta data for a single attribute within a data object. */
    static class AttributeMetaData {
        /** The name of the associated attribute. */
        String name;
        /** The human-readable label of the associated attribute. */
        String label;
        /** The data type of the associated attribute. */
        Class<?> clazz;
        /** Whether the associated attribute is mandatory. */
        boolean mandatory;
        /** The default value of the associated attribute. */
        Object defaultValue;
        /** The transformer for the associated attribute. */
        UnaryOperator<Object> transformer;

        /**
         * The classes must match exactly, so a subclass instance never equals this one.
         * Transformers are compared with their own equals, which for lambdas is identity, so two
         * separately created but identical lambdas make attributes unequal.
         */
        @Override
        public boolean equals(final Object other) {
            if (other == this) {
                return true;
            } else if (other == null || other.getClass() != getClass()) {
                return false;
            }

            final AttributeMetaData that = (AttributeMetaData) other;
            return Objects.equals(name, that.name) && Objects.equals(label, that.label) &&
                    Objects.equals(clazz, that.clazz) && mandatory == that.mandatory
                    && Objects.equals(defaultValue, that.defaultValue) &&
                    Objects.equals(transformer, that.transformer);
        }

        @Override
        public int hashCode() {
            // A null name seeds the hash with 1, while every other null field adds 0. An attribute
            // with all fields null or false therefore hashes to 31^5 = 28629151. The fields match
            // those in equals, and the outer hashCode relies on this through
            // attributes.hashCode().
            int hashCode = name == null ? 1 : name.hashCode();
            hashCode = 31 * hashCode + (label == null ? 0 : label.hashCode());
            hashCode = 31 * hashCode + (clazz == null ? 0 : clazz.hashCode());
            hashCode = 31 * hashCode + (mandatory ? 1 : 0);
            hashCode = 31 * hashCode + (defaultValue == null ? 0 : defaultValue.hashCode());
            return 31 * hashCode + (transformer == null ? 0 : transformer.hashCode());
        }

        @Override
        public String toString() {
            // Only name and mandatory appear in the text; label, type, default value and
            // transformer are left out.
            return MoreObjects.toStringHelper(this)
                              .add("name", name)
                              .add("mandatory", mandatory)
                              .toString();
        }
    }

    /** The concrete data object type, or null in case the type is unset. */
    private Object type;

    /** The list of meta data instances for the individual attributes within a data object. */
    private final List<AttributeMetaData> attributes;

    /**
     * Initializes this class.
     */
    public SimpleDataObjectMetaData() {
        attributes = new ArrayList<AttributeMetaData>();
    }

    /**
     * Adds an attribute with the given name to this meta data instance.
     *
     * @param name The name of the attribute (may not be null)
     */
    public void addAttributeMetaData(final String name) {
        // Each overload fills the next missing field with a default: label = name, type String,
        // not mandatory, no default value, no transformer.
        addAttributeMetaData(name, name);
    }

    /**
     * Adds an attribute with the given name and label to this meta data instance.
     *
     * @param name The name of the attribute (may not be null)
     * @param label The label of the attribute (may not be null)
     */
    public void addAttributeMetaData(final String name, final String label) {
        addAttributeMetaData(name, label, String.class);
    }

    /**
     * Adds an attribute with the given name, label and type to this meta data instance.
     *
     * @param name The name of the attribute (may not be null)
     * @param label The label of the attribute (may not be null)
     * @param clazz The type of the attribute (may not be null)
     */
    public void addAttributeMetaData(final String name, final String label, final Class<?> clazz) {
        addAttributeMetaData(name, label, clazz, false);
    }

    /**
     * Adds an attribute with the given name, label, type and mandatory flag to this meta data instance.
     *
     * @param name The name of the attribute (may not be null)
     * @param label The label of the attribute (may not be null)
     * @param clazz The type of the attribute (may not be null)
     * @param mandatory Whether or not the attribute is mandatory
     */
    public void addAttributeMetaData(final String name, final String label, final Class<?> clazz, final boolean mandatory) {
        addAttributeMetaData(name, label, clazz, mandatory, null);
    }

    /**
     * Adds an attribute with the given name, label, type, mandatory flag and default value to this meta data instance.
     *
     * @param name The name of the attribute (may not be null)
     * @param label The label of the attribute (may not be null)
     * @param clazz The type of the attribute (may not be null)
     * @param mandatory Whether or not the attribute is mandatory
     * @param defaultValue The default value of the attribute
     */
    public void addAttributeMetaData(final String name, final String label, final Class<?> clazz, final boolean mandatory, final Object defaultValue) {
        addAttributeMetaData(name, label, clazz, mandatory, defaultValue, null);
    }

    /**
     * Adds an attribute with the given name, label, type, mandatory flag, default value and transformer to this meta data instance.
     *
     * @param name The name of the attribute (may not be null)
     * @param label The label of the attribute (may not be null)
     * @param clazz The type of the attribute (may not be null)
     * @param mandatory Whether or not the attribute is mandatory
     * @param defaultValue The default value of the attribute
     * @param transformer The transformer for the attribute
     */
    public void addAttributeMetaData(final String name, final String label, final Class<?> clazz, final boolean mandatory, final Object defaultValue, final UnaryOperator<Object> transformer) {
        AttributeMetaData meta = new AttributeMetaData();
        meta.name = name;
        meta.label = label;
        meta.clazz = clazz;
        meta.mandatory = mandatory;
        meta.defaultValue = defaultValue;
        meta.transformer = transformer;
        // The attribute is appended, so its index is the previous getAttributeCount(). Duplicate
        // names are not detected, and both entries stay.
        attributes.add(meta);
    }



    /** {@inheritDoc} */
    @Override
    public Object getType() {
        return type;
    }

    /** {@inheritDoc} */
    @Override
    public int getAttributeCount() {
        return attributes.size();
    }

    /** {@inheritDoc} */
    @Override
    public String getAttributeName(final int attributeIndex) {
        String attributeName = null;

        // An index outside 0..getAttributeCount()-1 throws IndexOutOfBoundsException from the
        // list. Null comes back only when the stored name itself is null.
        final AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
        if (attributeMetaData != null) {
            attributeName = attributeMetaData.name;
        }

        return attributeName;
    }

    /** {@inheritDoc} */
    @Override
    public String getAttributeLabel(final int attributeIndex) {
        String attributeLabel = null;

        final AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
        if (attributeMetaData != null) {
            attributeLabel = attributeMetaData.label;
        }

        return attributeLabel;
    }

    /** {@inheritDoc} */
    @Override
    public Class<?> getAttributeClass(final int attributeIndex) {
        Class<?> attributeClass = null;

        final AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
        if (attributeMetaData != null) {
            attributeClass = attributeMetaData.clazz;
        }

        return attributeClass;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isMandatory(final int attributeIndex) {
        boolean mandatory = false;

        // An out-of-range index throws here rather than yielding false.
        final AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
        if (attributeMetaData != null) {
            mandatory = attributeMetaData.mandatory;
        }

        return mandatory;
    }

    /** {@inheritDoc} */
    @Override
    public Optional<Object> getDefaultValue(final int attributeIndex) {
        Object defaultValue = null;

        final AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
        if (attributeMetaData != null) {
            defaultValue = attributeMetaData.defaultValue;
        }

        // A stored null default becomes Optional.empty(), so a null default and no default cannot
        // be told apart.
        return Optional.ofNullable(defaultValue);
    }

    /** {@inheritDoc} */
    @Override
    public UnaryOperator<Object> getTransformer(final int attributeIndex) {
        UnaryOperator<Object> transformer = null;

        final AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
        if (attributeMetaData != null) {
            transformer = attributeMetaData.transformer;
        }

        return transformer;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (other == null || other.getClass() != getClass()) {
            return false;
        }
        final SimpleDataObjectMetaData that = (SimpleDataObjectMetaData) other;

        // Compares the type.
        if (type == null ? that.getType() != null : !type.equals(that.getType())) {
            return false;
        }

        // Compares the attributes.
        int count = getAttributeCount();
        if (count != that.getAttributeCount()) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            // Attributes are compared position by position, so the same attributes in a different
            // order make the instances unequal. Defaults are compared as Optionals, so a null
            // default equals a missing one.
            if (!Objects.equals(getAttributeName(i), that.getAttributeName(i))
                || !Objects.equals(getAttributeLabel(i), that.getAttributeLabel(i))
                || !Objects.equals(getAttributeClass(i), that.getAttributeClass(i))
                || isMandatory(i) != that.isMandatory(i)) {
                return false;
            } else if (!Objects.equals(getDefaultValue(i), that.getDefaultValue(i))
                || !Objects.equals(getTransformer(i), that.getTransformer(i))) {
                return false;
            }
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // A null type seeds the hash with 1. The list hash combines each
        // AttributeMetaData.hashCode() in order, matching the positional comparison in equals.
        int hashCode = type == null ? 1 : type.hashCode();
        return 31 * hashCode + attributes.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("attributes", attributes)
                          .toString();
    }
}
