/*
 * Each makeDataObject call returns a new, empty ArrayList-backed record that holds the factory's
 * meta data, which may be null. Values are appended with add and read back by index. Name lookup
 * walks the meta data's attribute names and returns the value at the index of the first name that
 * matches.
 */
package ixrevel.io;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * Makes empty list-backed data objects; names are resolved through the given meta data, if any.
 */
public class SimpleDataObjectFactory
implements DataObjectFactory
{

    /**
     * Shared by every record this factory makes; when null, getObject(String) finds no name and
     * throws NoSuchElementException.
     */
    private final DataObjectMetaData metaData;

    public SimpleDataObjectFactory()
    {
        this(null);
    }

    public SimpleDataObjectFactory(DataObjectMetaData metaData)
    {
        this.metaData = metaData;
    }

    @Override
    public DataObject makeDataObject()
    {
        return new SimpleDataObject(metaData);
    }

    private static final class SimpleDataObject
    extends ArrayList<Object>
    implements DataObject
    {

        private static final long serialVersionUID = 1L;

        private final DataObjectMetaData metaData;

        SimpleDataObject(DataObjectMetaData metaData)
        {
            this.metaData = metaData;
        }

        @Override
        public Object getObject(int attributeIndex)
        {
            // Plain ArrayList.get, so an index outside the filled values throws
            // IndexOutOfBoundsException, unlike the name lookup.
            return get(attributeIndex);
        }

        @Override
        public Object getObject(String attributeName)
        {
            // A name the meta data knows but the record has not filled yet yields null: with three
            // names and two values added, the third name gives null.
            for (int i = 0; metaData != null && i < metaData.getAttributeCount(); i++)
                if (attributeName.equals(metaData.getAttributeName(i)))
                    return containsObject(i) ? get(i) : null;
            throw new NoSuchElementException("Unbekanntes Attribut: " + attributeName);
        }

        @Override
        public boolean containsObject(int attributeIndex)
        {
            // Negative and too-large indexes give false, which keeps the name lookup within the
            // list.
            return attributeIndex >= 0 && attributeIndex < size();
        }

        @Override
        public DataObjectMetaData getMetaData()
        {
            return metaData;
        }

    }

}
