/*
 * Closes the window by passing the component resolved from the triggering event to the shared
 * BdoActionExecuter instance.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.event.ActionEvent;

/**
 * Das Fenster wird geschlossen.
 *
 */
public final class BdoSchliessenAction extends StandardAction {
    private static final long serialVersionUID = -1767324254141905541L;

    /**
     *
     * Konstruktor
     */
    public BdoSchliessenAction() {
        super("Schließen");
    }

    /**
     * Die ausführende Methode.
     */
    @Override
    protected void body(final ActionEvent event) throws FWException {
        // Nothing is checked here first; which window is closed depends only on the component
        // derived from the event.
        BdoActionExecuter.getInstance().schliessen(Functions.getComponent(event));
    }
}
