/*
 * Takes records one at a time through write; commit and close may also fail on a record.
 */
package ixrevel.io;

import java.io.IOException;

public interface OutputDataFormat
extends AutoCloseable
{

    public void write(DataObject dob)
    throws DataFormatException;

    public void commit()
    throws IOException, DataFormatException;

    @Override
    public void close()
    throws IOException, DataFormatException;

}
