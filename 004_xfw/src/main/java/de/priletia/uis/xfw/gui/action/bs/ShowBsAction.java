package de.priletia.uis.xfw.gui.action.bs;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.service.BsProvider;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Das BS wird angezeigt.
 */
public final class ShowBsAction extends StandardAction {
    private static final long serialVersionUID = -7282818123149152495L;

    /**
     *
     * Konstruktor
     */
    public ShowBsAction() {
        super("bs.ShowBsAction");
    }

    /**
     * Die ausführende Methode.
     *
     * @param event das ActionEvent
     * @throws FWException im Fehlerfall
     */
    @Override
    protected void body(final ActionEvent event) throws FWException {
        // Delegates to the static method so the same code serves both this action and outside
        // callers.
        showBs(event);
    }

    /**
     * Zeigt das BS an.
     *
     * @param e das ActionEvent des Aufrufers
     */
    public static void showBs(final ActionEvent e) {
        final Component comp = Functions.getComponent(e);
        BsProvider.get().showBs(comp, true);
    }

}
