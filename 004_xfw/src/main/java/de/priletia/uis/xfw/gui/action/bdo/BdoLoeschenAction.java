/*
 * Deletes a Benutzerobjekt by passing the component resolved from the triggering event to the
 * shared BdoActionExecuter instance.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.event.ActionEvent;

/**
 * Löscht ein Benutzerobjekt.
 *
 */
public final class BdoLoeschenAction extends StandardAction {
    private static final long serialVersionUID = -8685438534754048883L;

    /**
     *
     * Konstruktor
     */
    public BdoLoeschenAction() {
        super("bdobearbeiten.BdoLoeschenAction");
    }

    /**
     * Die ausführende Methode.
     */
    @Override
    protected void body(final ActionEvent event) throws FWException {
        // No confirmation or check happens in this class; the event's component is the only
        // context given to loeschen.
        BdoActionExecuter.getInstance().loeschen(Functions.getComponent(event));
    }
}
