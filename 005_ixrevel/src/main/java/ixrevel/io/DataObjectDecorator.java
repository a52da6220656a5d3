package ixrevel.io;

import java.util.Iterator;
import java.util.Objects;

/**
 * Forwards every call to a wrapped DataObject, so subclasses can change single methods.
 */
public abstract class DataObjectDecorator
implements DataObject
{

    private static final long serialVersionUID = 1L;

    private DataObject dataObject;

    protected DataObjectDecorator(DataObject dataObject)
    {
        setDataObject(dataObject);
    }

    public final void setDataObject(DataObject dataObject)
    {
        this.dataObject = Objects.requireNonNull(dataObject, "Data object must not be null.");
    }

    protected final DataObject delegate()
    {
        return dataObject;
    }

    /**
     * Not strict: an index beyond the decorated attributes yields no value rather than an error.
     */
    public boolean isStrict()
    {
        return false;
    }

    /**
     * Index of the attribute with that name in the delegate's meta data, or -1.
     */
    protected int findObject(String attributeName)
    {
        DataObjectMetaData metaData = dataObject.getMetaData();
        for (int i = 0; metaData != null && i < metaData.getAttributeCount(); i++)
            if (Objects.equals(attributeName, metaData.getAttributeName(i)))
                return i;
        return -1;
    }

    @Override
    public int size()
    {
        return dataObject.size();
    }

    @Override
    public Object getObject(int attributeIndex)
    {
        return dataObject.getObject(attributeIndex);
    }

    @Override
    public Object getObject(String attributeName)
    {
        return dataObject.getObject(attributeName);
    }

    @Override
    public boolean containsObject(int attributeIndex)
    {
        return dataObject.containsObject(attributeIndex);
    }

    @Override
    public Iterator<Object> iterator()
    {
        return dataObject.iterator();
    }

    @Override
    public DataObjectMetaData getMetaData()
    {
        return dataObject.getMetaData();
    }

    @Override
    public boolean add(Object value)
    {
        return dataObject.add(value);
    }

}
