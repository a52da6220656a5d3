package ixrevel.io;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Turns the token stream of scanToken() into records: a subclass counts a new record in rowread
 * before it returns the record's first token, and returns null only at the end of the input.
 */
public abstract class AbstractDataScanner
implements DataScanner
{

    /** Stands for a cell missing from a short record. */
    static final String NULL_VALUE = "NULL_VALUE";

    protected String commentIndicators = "";
    protected int rowread;

    private String token;
    private int tokenRow;
    private int row;

    /**
     * Not strict: a short fixed-width line is padded with empty cells instead of being rejected.
     */
    public boolean isStrict()
    {
        return false;
    }

    /**
     * A missing cell becomes an empty one, and the padding around a value is dropped.
     */
    String ensureToken(String token)
    {
        return token == null || NULL_VALUE.equals(token) ? "" : token.trim();
    }

    abstract String scanToken()
    throws IOException;

    @Override
    public boolean next()
    throws IOException
    {
        while (hasMoreValues())
            nextValue();
        if (!peek())
            return false;
        row = tokenRow;
        return true;
    }

    @Override
    public boolean hasMoreValues()
    throws IOException
    {
        return row > 0 && peek() && tokenRow == row;
    }

    @Override
    public Object nextValue()
    throws IOException
    {
        if (!hasMoreValues())
            throw new NoSuchElementException();
        String value = token;
        token = null;
        return value;
    }

    private boolean peek()
    throws IOException
    {
        if (token == null)
        {
            token = scanToken();
            tokenRow = rowread;
        }
        return token != null;
    }

    public void reset()
    {
        rowread = 0;
        row = 0;
        token = null;
    }

    /**
     * @param commentIndicators     a line starting with one of these characters is skipped
     */
    public void setCommentIndicators(String commentIndicators)
    {
        this.commentIndicators = Objects.requireNonNull(commentIndicators);
    }

}
