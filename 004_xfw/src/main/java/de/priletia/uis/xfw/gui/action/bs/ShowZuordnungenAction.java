/*
 * Loads object assignments for the IDs from the BsProvider and shows them in the shared
 * ExtOZBrowserInternalFrame. Two guards run first: without data, a warning asks for a selection
 * first, and if fetchUISIDs returns an empty list, a warning says no assignments can be shown.
 * Only after both checks pass are the IDs loaded and the browser shown.
 */
package de.priletia.uis.xfw.gui.action.bs;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.service.BsProvider;
import de.priletia.uis.xfw.service.objektzuordnung.ExtOZBrowserInternalFrame;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Objektzuordnungen werden gezeigt.
 */
public final class ShowZuordnungenAction extends StandardAction {
    private static final long serialVersionUID = 5577348808378945504L;

    /**
     * 
     * Konstruktor.
     */
    public ShowZuordnungenAction() {
        super("bs.ShowZuordnungenAction");
    }

    /**
     * Ausführende Methode.
     *
     * @param event das ActionEvent
     */
    @Override
    protected void body(final ActionEvent event) throws FWException {
        // Checking haveData first means fetchUISIDs is called only once a selection result exists.
        if (!BsProvider.get().haveData()) {
            Functions.showMessageDialogC(Functions.getWindow(event), "Bitte führen Sie zuerst eine Selektion mit dem "
                    + "Sachdatensystem durch.", JOptionPane.WARNING_MESSAGE);
            return;
        }

        final List<FWUISID> ids = BsProvider.get().fetchUISIDs();
        if (ids.isEmpty()) {
            Functions.showMessageDialogC(Functions.getWindow(event), "Für die Objekte im Selektionsergebnis können "
                    + "keine Zuordnungen angezeigt werden.", JOptionPane.WARNING_MESSAGE);
            return;
        }

        final ExtOZBrowserInternalFrame ozbrowser = ExtOZBrowserInternalFrame.getInstance();
        // The assignments are loaded before showOZBrowser, so the browser already holds the
        // current IDs when it is displayed.
        ozbrowser.ladeZuordnungen(ids);

        ozbrowser.showOZBrowser();

        // An externalized browser is not opened here; only a non-externalized one is passed to
        // Functions.openWindow as an internal window.
        if (!ozbrowser.isExternalized()) {
            Functions.openWindow(ozbrowser);
        }
    }
}
