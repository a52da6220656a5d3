package de.priletia.uis.fw.dbconnect;

/**
 * Die Verbindung konnte nicht sauber geschlossen werden.
 */
public class DisconnectFailedError extends DbcError {
    private static final long serialVersionUID = 1L;

    public DisconnectFailedError(String message, Throwable cause) {
        super(message, cause);
    }
}
