/*
 * Shows the Benutzerobjekt browser by asking the InternalFrameManager singleton to display it.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.gui.window.InternalFrameManager;

import java.awt.event.ActionEvent;

/**
 * Das Browser-Fenster für Benutzerobjekte wird angezeigt.
 */
public final class ShowBdoBrowserAction extends StandardAction {
    private static final long serialVersionUID = -6681369090576028716L;

    /**
     *
     * Konstruktor
     */
    public ShowBdoBrowserAction() {
        super("ShowBdoBrowserAction");
    }

    /**
     * Die ausführende Methode.
     */
    @Override
    protected void body(final ActionEvent event) throws FWException {
        // Unlike the other Bdo actions, this one takes no component from the event; the call is
        // the same no matter where the action was triggered.
        InternalFrameManager.getInstance().showBdoBrowser();
    }
}
