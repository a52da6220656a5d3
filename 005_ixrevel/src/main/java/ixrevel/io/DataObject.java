package ixrevel.io;

import java.io.Serializable;

/**
 * One record: values addressed by index, or by attribute name through the meta data.
 */
public interface DataObject
extends Iterable<Object>, Serializable
{

    public int size();

    public Object getObject(int attributeIndex);

    public Object getObject(String attributeName);

    public boolean containsObject(int attributeIndex);

    /**
     * May be null for a record read without attribute names.
     */
    public DataObjectMetaData getMetaData();

    public boolean add(Object value);

}
