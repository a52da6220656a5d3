/*
 * readLine reads one character at a time and counts each one it consumes in position, so
 * position() gives the character offset after the last line read, terminators included.
 */
package ixrevel.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Counts the characters of the lines read, line terminators included.
 */
public class CountingBufferedReader
extends BufferedReader
{

    private int position;

    public CountingBufferedReader(Reader reader)
    {
        super(reader);
    }

    @Override
    public String readLine()
    throws IOException
    {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = read()) != -1)
        {
            position++;
            if (c == '\n')
                return line.toString();
            if (c == '\r')
            {
                // A lone CR also ends a line; mark and reset put back the next character when it
                // is not LF. Example: "ab\r\ncd" gives 4 after the first line and 6 after the
                // second.
                mark(1);
                if (read() == '\n')
                    position++;
                else
                    reset();
                return line.toString();
            }
            line.append((char) c);
        }
        return line.isEmpty() ? null : line.toString();
    }

    public int position()
    {
        return position;
    }

}
