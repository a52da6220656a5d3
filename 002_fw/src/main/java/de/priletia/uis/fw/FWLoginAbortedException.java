package de.priletia.uis.fw;

/**
 * Der Anwender hat die Anmeldung abgebrochen.
 */
public class FWLoginAbortedException extends FWException {
    private static final long serialVersionUID = 1L;

    public FWLoginAbortedException() {
        super("Die Anmeldung wurde abgebrochen.");
    }
}
