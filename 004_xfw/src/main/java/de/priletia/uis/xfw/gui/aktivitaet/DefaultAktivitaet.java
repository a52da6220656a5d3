package de.priletia.uis.xfw.gui.aktivitaet;

/**
 * Aktivitaet ohne eigenen Rumpf: nimmt Meldungen laufender Arbeiten (z.B. beim Start) entgegen.
 */
public class DefaultAktivitaet extends Aktivitaet {

    public DefaultAktivitaet() {
        super(null);
    }
}
