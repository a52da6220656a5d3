/*
 * Unchecked exception for an invalid period whose message is chosen by an integer code.
 */
package de.priletia.uis.xfw.go;

/**
 * Ungültiger Zeitraum (Code 2: von liegt nach bis).
 */
public class ZeitraumException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ZeitraumException()
    {
        this(2);
    }

    public ZeitraumException(int code)
    {
        // Code 2, also the no-argument default, gives the from-after-to text; any other code, e.g.
        // 5, gives "Ungültiger Zeitraum (5)".
        super(code == 2 ? "Das Von-Datum liegt nach dem Bis-Datum." : "Ungültiger Zeitraum (" + code + ")");
    }
}
