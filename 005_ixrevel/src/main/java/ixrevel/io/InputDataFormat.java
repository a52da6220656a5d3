package ixrevel.io;

import java.io.Closeable;
import java.io.IOException;

public interface InputDataFormat
extends Closeable
{

    /**
     * The next record, or null at the end of the input.
     */
    public DataObject read()
    throws IOException;

    /**
     * @throws UnsupportedOperationException     if the size is not known
     */
    public int size();

    public int position()
    throws IOException;

}
