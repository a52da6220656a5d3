/*
 * Supplies DataObject records to callers through its single makeDataObject method.
 */
package ixrevel.io;

public interface DataObjectFactory
{

    public DataObject makeDataObject();

}
