/*
 * Removes a Benutzerobjekt from its folder by passing the component resolved from the triggering
 * event to the shared BdoActionExecuter instance.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Entfernt ein Benutzerobjekt aus dem Ordner.
 *
 */
public final class BdoRemoveFromOrdnerAction extends StandardAction {
    private static final long serialVersionUID = 4071663939872143739L;

    /**
     *
     * Konstruktor
     */
    public BdoRemoveFromOrdnerAction() {
        super("aus Thema entfernen");
    }

    /**
     * Die ausführende Methode.
     */
    @Override
    protected void body(final ActionEvent event) throws FWException {
        // The component is resolved from the event before the call, because removeFromOrdner takes
        // no other context.
        final Component comp = Functions.getComponent(event);
        BdoActionExecuter.getInstance().removeFromOrdner(comp);
    }
}
