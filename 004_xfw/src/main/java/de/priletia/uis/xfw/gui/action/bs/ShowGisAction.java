/*
 * Shows the GIS through the provider returned by BsProvider.get(), passing the component resolved
 * from the triggering event.
 */
package de.priletia.uis.xfw.gui.action.bs;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.service.BsProvider;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Das GIS wird angezeigt.
 */
public final class ShowGisAction extends StandardAction {
    private static final long serialVersionUID = -4213369344752741725L;

    /**
     *
     * Konstruktor
     */
    public ShowGisAction() {
        super("bs.ShowGisAction");
    }

    /**
     * Die ausführende Methode.
     *
     * @param event das ActionEvent
     * @throws FWException im Fehlerfall
     */
    @Override
    protected void body(final ActionEvent event) throws FWException {
        final Component comp = Functions.getComponent(event);
        // The component from the event is handed over together with true, the same flag
        // ShowBsAction passes to showBs.
        BsProvider.get().showGis(comp, true);
    }
}
