package de.priletia.uis.fw.gui;

import java.util.EventListener;

/**
 * Reagiert auf die Standardknoepfe eines Dialogs.
 */
public interface DialogButtonEventListener extends EventListener {
    void okClicked();

    void cancelClicked();

    void closeClicked();

    void helpClicked();

    void acceptClicked();
}
