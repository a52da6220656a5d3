/*
 * Builds data objects from a DataScanner. Each read moves the scanner to its next record and adds
 * all of that record's values, in order, to a new object from the factory, which defaults to a
 * SimpleDataObjectFactory. read returns null once the scanner reports no further record. The size
 * comes from the context's SIZE property and the position from the scanner.
 */
package ixrevel.io;

import java.io.IOException;
import java.util.Objects;

public class DataScannerInputDataFormat
implements InputDataFormat
{

    protected DataFormatContext ctx;
    protected DataScanner dataScanner;
    protected DataObjectFactory factory;

    public DataScannerInputDataFormat(DataFormatContext ctx, DataScanner dataScanner)
    {
        this(ctx, dataScanner, new SimpleDataObjectFactory());
    }

    public DataScannerInputDataFormat(DataFormatContext ctx, DataScanner dataScanner, DataObjectFactory factory)
    {
        this.ctx = Objects.requireNonNull(ctx);
        this.dataScanner = Objects.requireNonNull(dataScanner);
        this.factory = Objects.requireNonNull(factory);
    }

    @Override
    public void close()
    {
        // Only the context reference is dropped; the scanner is not closed here. After close,
        // size() throws NullPointerException.
        ctx = null;
    }

    @Override
    public DataObject read()
    throws IOException
    {
        DataObject dataObject = null;

        if (dataScanner.next())
        {
            dataObject = factory.makeDataObject();

            while (dataScanner.hasMoreValues())
                dataObject.add(dataScanner.nextValue());
        }

        return dataObject;
    }

    @Override
    public int size()
    {
        // An absent or non-Number SIZE throws UnsupportedOperationException; a long value outside
        // int range is cut down by intValue.
        if (ctx.getDataFormatProperty("SIZE") instanceof Number size)
            return size.intValue();
        else
            throw new UnsupportedOperationException();
    }

    @Override
    public int position()
    throws IOException, UnsupportedOperationException
    {
        return dataScanner.position();
    }

}
