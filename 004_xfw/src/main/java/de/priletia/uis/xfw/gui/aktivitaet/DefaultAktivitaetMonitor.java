package de.priletia.uis.xfw.gui.aktivitaet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitor einer {@link Aktivitaet}: schreibt Statusmeldungen ins Log; Unterklassen zeigen sie und
 * den Fortschritt an.
 */
public class DefaultAktivitaetMonitor {

    private static final Logger logger = LoggerFactory.getLogger(DefaultAktivitaetMonitor.class);

    public void setMainStatus(String text) {
        logger.info(text);
    }

    public void setStatus(String text) {
        logger.debug(text);
    }

    public void setNumberOfSteps(int number) {
    }

    public void step() {
        step(1);
    }

    public void step(int n) {
    }

    public void setProgressUnknown() {
    }

    /** Fortschritt von 0 bis 1. */
    public void setProgress(float val) {
    }
}
