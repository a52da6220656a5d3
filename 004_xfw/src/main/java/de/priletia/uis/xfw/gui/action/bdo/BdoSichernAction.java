package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.event.ActionEvent;

/**
 * Übernimmt die Änderungen in der Oberfläche für das aktuell bearbeitete Benutzerobjekt.
 *
 */
public final class BdoSichernAction extends StandardAction {
    private static final long serialVersionUID = -8114694107897026529L;

    /**
     *
     * Konstruktor
     */
    public BdoSichernAction() {
        super("Speichern");
    }

    /**
     * Die ausführende Methode.
     */
    @Override
    protected void body(final ActionEvent event) throws FWException {
        // Saving is done by the shared BdoActionExecuter; this action only passes the component
        // that fired the event.
        BdoActionExecuter.getInstance().sichern(Functions.getComponent(event));
    }
}
