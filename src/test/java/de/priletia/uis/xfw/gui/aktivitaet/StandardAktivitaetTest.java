/*
 * Checks a modal activity. Its body runs off the event dispatch thread while the activity is
 * registered, and clicking Abbrechen in the progress dialog ends the body's wait. The exception
 * the body then throws appears in a message, and afterwards no activity stays registered.
 */
package de.priletia.uis.xfw.gui.aktivitaet;

import static de.priletia.uis.xfw.gui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import de.priletia.uis.fw.FWException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Modale Aktivitaet (z.B. "Aktualisieren"): Rumpf im eigenen Thread, Abbrechen, Fehlermeldung. */
class StandardAktivitaetTest {

    @Test
    void abortReachesTheBodyAndItsErrorIsReported() throws Exception {
        // The body thread writes this list and the test thread reads it, hence a thread-safe list.
        List<Object> seen = new CopyOnWriteArrayList<>();
        StandardAktivitaet akt = new StandardAktivitaet("Probe") {
            @Override
            protected boolean body() throws FWException {
                seen.add(SwingUtilities.isEventDispatchThread());
                seen.add(AktivitaetenVerwalter.getInstance().getAll().contains(this));
                // Spins until the click on Abbrechen has set the abort flag.
                while (!wasAborted()) {
                    Thread.onSpinWait();
                }
                throw new FWException("Probe abgebrochen");
            }
        };
        // Queued on the event dispatch thread, so the test thread goes on to find the progress
        // dialog.
        SwingUtilities.invokeLater(() -> akt.startModal(null));
        click(await(JDialog.class, d -> !all(d, javax.swing.JProgressBar.class).isEmpty()), "Abbrechen");
        String msg = closeMessage();
        assertTrue(msg.contains("Probe abgebrochen"), msg);
        // Lets the events queued so far run before the final checks.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of(false, true), seen);
        assertFalse(akt.wasSuccessful());
        assertTrue(AktivitaetenVerwalter.getInstance().getAll().isEmpty());
    }
}
