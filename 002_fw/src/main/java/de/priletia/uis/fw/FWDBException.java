package de.priletia.uis.fw;

/**
 * Fehler beim Datenbankzugriff. Aus einer Ursache gebildet, traegt sie deren Meldung.
 */
public class FWDBException extends FWException {
    private static final long serialVersionUID = 1L;

    public FWDBException(String message) {
        super(message);
    }

    public FWDBException(Throwable cause) {
        super("Fehler beim Datenbankzugriff: " + cause.getMessage(), cause);
    }
}
