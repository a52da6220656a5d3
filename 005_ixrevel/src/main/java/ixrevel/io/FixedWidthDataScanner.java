package ixrevel.io;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;

/**
 * The {@code FixedWidthDataScanner} is a scanner for fixed width data. The
 * scanner parses a sequence of characters which delimit tokens via their
 * width. The width can be set using the <code>setWidth(int[] width)</code>
 * method.
 */
public final class FixedWidthDataScanner
extends AbstractDataScanner
{

    private CountingBufferedReader reader;
    private int[] width;

    /**
     * Holds the cells of the current record that have not been returned yet. scanToken empties it
     * before it reads another line.
     */
    private final LinkedList<String> cellCache = new LinkedList<>();

    /**
     * Constructs a new {@code FixedWidthDataScanner} using the specified {@code Reader}
     * as input source.
     *
     * @param reader     the scanner source
     */
    public FixedWidthDataScanner(Reader reader)
    {
        super();
        setReader(reader);
    }

    /**
     * Sets the input source for this scanner.
     *
     * @param reader     the source reader
     */
    private final void setReader(Reader reader)
    {
        // position() reports the count kept by this reader.
        this.reader = new CountingBufferedReader(reader);
    }

    /**
     * Sets the fixed width for this scanner.
     *
     * @param width     the array of width lengths
     *
     * @throws IllegalArgumentException     if the specified width is null
     *     or empty, or if any width length is less than 0
     */
    public final void setWidth(int[] width)
    {
        if (width == null || width.length == 0)
            throw new IllegalArgumentException();

        for (int element : width)
            if (element < 0)
                throw new IllegalArgumentException();

        // Cloned so that later changes to the caller's array cannot alter the column layout.
        this.width = width.clone();
    }

    /**
     * Returns the fixed widths defined for this scanner. If no
     * fixed widths have been defined, <code>null</code> is returned.
     *
     * @return the fixed width
     */
    public final int[] getWidth()
    {
        return this.width == null ? null : this.width.clone();
    }

    /**
     * Returns the next token. If no cached token is left, the next record
     * that is not a comment line is read and split into tokens by the fixed
     * widths.
     *
     * @return the current token is returned, may be {@code null} if the end of
     *     the stream has been reached
     * @throws java.io.IOException     if an I/O error occurs
     */
    @Override
    String scanToken()
    throws IOException
    {
        // First, look for a cached token
        if (!cellCache.isEmpty())
            return cellCache.removeFirst();

        //-------------------------------------------------------------«
        // Next, scan records and look for new tokens.

        String lineRecord;

        // Skip comment lines
        while (      (lineRecord = reader.readLine()) != null
             &&  (!lineRecord.isEmpty() && commentIndicators.indexOf(lineRecord.charAt(0)) != -1)
             );

        // Reached only at end of stream. An empty line is not a comment, so it is split like any
        // other record.
        if (lineRecord == null)
            return null;

        // Counts records only; skipped comment lines are not counted.
        rowread++;

        String token = null;

        int len = lineRecord.length();
        int beginIndex = 0;

        // setWidth must have been called first, since with no widths this loop throws
        // NullPointerException. Characters past the sum of the widths are dropped.
        for (int element : width)
        {
            int endIndex = beginIndex + element;

            // For a short line, strict mode rejects the record. Otherwise the column that crosses
            // the end takes the rest of the line, and columns starting past it get "NULL_VALUE"
            // before ensureToken. With widths {3,4,5}, "abcdef" gives "abc", "def", "NULL_VALUE".
            if (endIndex > len)
            {
                if (isStrict())
                    throw new IllegalArgumentException();
                else
                    token = beginIndex < len ? lineRecord.substring(beginIndex) : "NULL_VALUE";
            }
            else
                token = lineRecord.substring(beginIndex, endIndex);

            cellCache.add(ensureToken(token));

            // Update the beginIndex to the endIndex
            beginIndex = endIndex;
        }

        // setWidth forbids an empty array, so at least one cell was cached.
        return cellCache.removeFirst();
    }

    /**
     * Resets this scanner and uses the specified {@code Reader} as
     * the scanner source.
     *
     * @param reader     the new scanner source
     */
    public void reset(Reader reader)
    {
        // Drops cells left from the previous source so they are not returned as tokens of the new
        // one.
        cellCache.clear();
        setReader(reader);
        super.reset();
    }

    /**
     * Closes this {@code FixedWidthDataScanner} to free any open resources.
     *
     * @throws java.io.IOException      if an I/O error occurs
     */
    public void close()
    throws IOException
    {
        try
        {
            this.reader.close();
        }
        finally
        {
            // Cleared even when close fails, so any later read or position() call throws
            // NullPointerException.
            this.reader = null;
        }
    }

    /**
     * Returns the current position of the scanner in scanning this data format.
     *
     * @return the current position of the scanner
     */
    @Override
    public int position()
    throws UnsupportedOperationException
    {
        return this.reader.position();
    }

}
