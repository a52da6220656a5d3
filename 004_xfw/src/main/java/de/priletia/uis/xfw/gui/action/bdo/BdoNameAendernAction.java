/*
 * Changes a Benutzerobjekt's name by passing the component resolved from the triggering event to
 * the shared BdoActionExecuter instance.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.event.ActionEvent;

/**
 * Name des Benutzerobjekts ändern.
 *
 */
public final class BdoNameAendernAction extends StandardAction {
    private static final long serialVersionUID = -1652793406430566669L;

    /**
     *
     * Konstruktor
     */
    public BdoNameAendernAction() {
        super("bdobearbeiten.BdoNameAendernAction");
    }

    /**
     * Die ausführende Methode.
     */
    @Override
    protected void body(final ActionEvent event) throws FWException {
        // Nothing is checked here first; the event's component is the only context passed to
        // setName.
        BdoActionExecuter.getInstance().setName(Functions.getComponent(event));
    }
}
