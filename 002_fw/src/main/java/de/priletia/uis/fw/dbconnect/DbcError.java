package de.priletia.uis.fw.dbconnect;

/**
 * Fehler der Datenbankanbindung; eine SQLException der Datenbank ist die Ursache ({@link #getCause()}).
 */
public class DbcError extends Error {
    private static final long serialVersionUID = 1L;

    public DbcError(String message, Throwable cause) {
        super(message, cause);
    }
}
