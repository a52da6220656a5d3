/*
 * Copies a Benutzerobjekt by handing the component resolved from the triggering event to the
 * shared BdoActionExecuter instance.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.event.ActionEvent;

/**
 * Ein Benutzerobjekt soll kopiert werden.
 *
 */
public final class BdoKopierenAction extends StandardAction {
    private static final long serialVersionUID = 7039558011159086188L;

    /**
     *
     * Konstruktor
     */
    public BdoKopierenAction() {
        super("bdobearbeiten.BdoKopierenAction");
    }

    /**
     * Die ausführende Methode.
     */
    @Override
    protected void body(final ActionEvent event) throws FWException {
        // Nothing is checked here before the call; the event's component is the only context
        // passed to kopieren.
        BdoActionExecuter.getInstance().kopieren(Functions.getComponent(event));
    }
}
