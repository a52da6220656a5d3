/*
 * Saves the Benutzerobjekt as a new object by passing the component resolved from the triggering
 * event to the shared BdoActionExecuter instance.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.event.ActionEvent;

/**
 * Das Benutzerobjekt wird als neues Objekt gesichert.
 *
 */
public final class BdoSichernAlsAction extends StandardAction {
    private static final long serialVersionUID = 3341941775349086775L;

    /**
     *
     * Konstruktor
     */
    public BdoSichernAlsAction() {
        super("bdobearbeiten.BdoSichernAlsAction");
    }

    /**
     * Die ausführende Methode.
     */
    @Override
    protected void body(final ActionEvent event) throws FWException {
        // Nothing is checked here first; the event's component is the only context given to
        // sichernAls.
        BdoActionExecuter.getInstance().sichernAls(Functions.getComponent(event));
    }
}
