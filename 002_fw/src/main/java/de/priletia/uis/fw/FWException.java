/*
 * Checked framework exception with an optional free-text details field beside the message;
 * FWErrorHandler prints those details in its long message.
 */
package de.priletia.uis.fw;

/**
 * Fachlicher Fehler des Frameworks, optional mit Details (z.B. der SQL-Anweisung).
 */
public class FWException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Not set by either constructor; it stays null until setDetails is called.
     */
    private String mDetails;

    public FWException(String message) {
        super(message);
    }

    public FWException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getDetails() {
        return mDetails;
    }

    public void setDetails(String details) {
        mDetails = details;
    }
}
