/*
 * Checks that a DefaultDialog with OK and Cancel buttons calls okClicked and cancelClicked, stays
 * open after OK, and is disposed both by Cancel and by closing the window.
 */
package de.priletia.uis.fw.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DefaultDialogTest {

    @Test
    void buttonsAndWindowCloseRunTheirHandlers() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<>();
        // One-element array so the lambdas can set and read the dialog.
        DefaultDialog[] dialog = new DefaultDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new DefaultDialog(null, "Test", false, AbstractDialog.OK_CANCEL_BUTTON, true) {
                @Override
                public void okClicked() {
                    calls.add("ok");
                }

                @Override
                public void cancelClicked() {
                    calls.add("cancel");
                    // The inherited cancel handling disposes the dialog, as the later
                    // isDisplayable check shows.
                    super.cancelClicked();
                }
            };
            dialog[0].setVisible(true);
            dialog[0].getOkButton().doClick();
        });
        // An empty task waits until events queued by the click have been handled.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of("ok"), calls);
        assertTrue(dialog[0].isShowing());
        // Only OK and Cancel were asked for, so no close button exists.
        assertNull(dialog[0].getCloseButton());

        SwingUtilities.invokeAndWait(() -> dialog[0].getCancelButton().doClick());
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of("ok", "cancel"), calls);
        assertFalse(dialog[0].isDisplayable());

        SwingUtilities.invokeAndWait(() -> {
            dialog[0].setVisible(true);
            dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
        });
        assertFalse(dialog[0].isDisplayable(), "Schließen des Fensters schließt den DefaultDialog");
    }
}
