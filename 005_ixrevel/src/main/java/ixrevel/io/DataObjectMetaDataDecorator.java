/*
 * Passes every DataObjectMetaData call to a wrapped instance, so a subclass can override single
 * methods and inherit the rest unchanged. The wrapped instance is set by the one-argument
 * constructor or by setDataObjectMetaData, and both reject null. The no-argument constructor
 * leaves it null, so any call made before a setter call throws NullPointerException.
 */
package ixrevel.io;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public class DataObjectMetaDataDecorator
implements DataObjectMetaData
{

    /**
     * The interface extends Serializable, and the wrapped field is not transient, so serializing a
     * decorator also serializes the metadata it wraps.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Protected so subclasses can read it directly; assigning it directly skips the null check in
     * the setter.
     */
    protected DataObjectMetaData metaData;

    public DataObjectMetaDataDecorator()
    {
    }

    public DataObjectMetaDataDecorator(DataObjectMetaData metaData)
    {
        setDataObjectMetaData(metaData);
    }

    public final void setDataObjectMetaData(DataObjectMetaData metaData)
    {
        this.metaData = Objects.requireNonNull(metaData, "Data object meta data must not be null.");
    }

    public final DataObjectMetaData getDataObjectMetaData()
    {
        return metaData;
    }

    @Override
    public Object getType()
    {
        return metaData.getType();
    }

    @Override
    public int getAttributeCount()
    {
        return metaData.getAttributeCount();
    }

    @Override
    public String getAttributeName(int attributeIndex)
    {
        return metaData.getAttributeName(attributeIndex);
    }

    @Override
    public String getAttributeLabel(int attributeIndex)
    {
        return metaData.getAttributeLabel(attributeIndex);
    }

    @Override
    public Class<?> getAttributeClass(int attributeIndex)
    {
        return metaData.getAttributeClass(attributeIndex);
    }

    @Override
    public boolean isMandatory(int attributeIndex)
    {
        return metaData.isMandatory(attributeIndex);
    }

    @Override
    public Optional<Object> getDefaultValue(int attributeIndex)
    {
        // Forwarded rather than left to the interface default, so a default value or transformer
        // defined by the wrapped metadata is still visible through the decorator.
        return metaData.getDefaultValue(attributeIndex);
    }

    @Override
    public Function<Object, Object> getTransformer(int attributeIndex)
    {
        return metaData.getTransformer(attributeIndex);
    }

}
