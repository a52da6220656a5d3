/*
 * Opens an OutputDataFormat on request; opening may already fail on IO or on a record.
 */
package ixrevel.io;

import java.io.IOException;

@FunctionalInterface
public interface OutputDataFormatFactory
{

    public OutputDataFormat makeOutputDataFormat()
    throws IOException, DataFormatException;

}
