package de.priletia.uis.fw.dbconnect;

/**
 * Die Verbindung konnte nicht aufgebaut werden; die Ursache ist die SQLException des Treibers.
 */
public class ConnectionFailedError extends DbcError {
    private static final long serialVersionUID = 1L;

    public ConnectionFailedError(String message, Throwable cause) {
        super(message, cause);
    }
}
