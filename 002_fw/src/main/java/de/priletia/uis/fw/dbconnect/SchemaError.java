package de.priletia.uis.fw.dbconnect;

/**
 * Das {@link SchemaMapping} ist fehlerhaft oder passt nicht zur Datenbank.
 */
public class SchemaError extends DbcError {
    private static final long serialVersionUID = 1L;

    public SchemaError(String message, Throwable cause) {
        super(message, cause);
    }
}
