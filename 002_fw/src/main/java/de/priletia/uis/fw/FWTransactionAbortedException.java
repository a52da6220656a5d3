package de.priletia.uis.fw;

/**
 * Eine Transaktion wurde wegen eines Fehlers zurueckgesetzt; {@link #getOriginal()} liefert ihn.
 */
public class FWTransactionAbortedException extends FWException {
    private static final long serialVersionUID = 1L;

    public FWTransactionAbortedException(Throwable original) {
        super("Die Transaktion wurde abgebrochen: " + original.getMessage(), original);
    }

    public Throwable getOriginal() {
        return getCause();
    }
}
