package de.priletia.uis.fw;

/**
 * Nicht behebbarer Fehler, z.B. ein unzulaessiger Aufruf.
 */
public class FWError extends Error {
    private static final long serialVersionUID = 1L;

    public FWError() {
        super();
    }

    public FWError(String message) {
        super(message);
    }
}
