/*
 * Checked exception wrapping a handleable database failure with message and cause, as thrown by
 * Context.autocommitOff.
 */
package de.priletia.uis.fw.dbconnect;

/**
 * Behandelbarer Fehler der Datenbankanbindung.
 */
public class DbcException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbcException(String message, Throwable cause) {
        super(message, cause);
    }
}
