package de.priletia.uis.fw.gui;

import java.awt.Window;

/**
 * Eingabedialog: Unterklassen werten mit {@link #okClicked()} aus; Schliessen des Fensters wirkt wie
 * Abbrechen.
 */
public abstract class AbstractInputDialog extends AbstractDialog {
    private static final long serialVersionUID = 1L;

    public AbstractInputDialog(Window owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
        super(owner, title, modal, requiredButtons, defaultOrder);
    }

    @Override
    public void closeClicked() {
        cancelClicked();
    }

    @Override
    public void helpClicked() {
    }

    @Override
    public void acceptClicked() {
    }
}
