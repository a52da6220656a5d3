package de.priletia.uis.fw.gui;

import java.awt.Window;

/**
 * Dialog mit Standardverhalten: OK, Abbrechen und Schliessen schliessen ihn, Hilfe und Uebernehmen
 * tun nichts. Unterklassen ueberschreiben, was sie brauchen.
 */
public class DefaultDialog extends AbstractDialog {
    private static final long serialVersionUID = 1L;

    public DefaultDialog(Window owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
        super(owner, title, modal, requiredButtons, defaultOrder);
    }

    /** Verbirgt und entsorgt den Dialog. */
    public void closeDialog() {
        setVisible(false);
        dispose();
    }

    @Override
    public void okClicked() {
        closeDialog();
    }

    @Override
    public void cancelClicked() {
        closeDialog();
    }

    @Override
    public void closeClicked() {
        closeDialog();
    }

    @Override
    public void helpClicked() {
    }

    @Override
    public void acceptClicked() {
    }
}
