package ixrevel.io;

import java.io.IOException;

/**
 * Reads an input record by record; the values of the current record are taken one by one.
 */
public interface DataScanner
{

    /**
     * Moves to the next record, skipping values left in the current one.
     */
    public boolean next()
    throws IOException;

    public boolean hasMoreValues()
    throws IOException;

    public Object nextValue()
    throws IOException;

    public int position()
    throws IOException;

}
