package ixrevel.io;

/**
 * A record could not be written; the message names the record.
 */
public class DataFormatException
extends Exception
{

    private static final long serialVersionUID = 1L;

    public DataFormatException(DataObject dob, Throwable cause)
    {
        this(dob, String.valueOf(cause), cause);
    }

    public DataFormatException(DataObject dob, String message, Throwable cause)
    {
        super(message + " (Datensatz " + dob + ")", cause);
    }

}
