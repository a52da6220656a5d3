package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.gui.aktivitaet.Aktivitaet;

import java.awt.event.ActionEvent;

/**
 * Aktualisiert die Benutzerobjekte.
 */
public final class BdoSetReloadAction extends StandardAction {
    private static final long serialVersionUID = 1576729160673116104L;

    /**
     *
     * Konstruktor
     */
    public BdoSetReloadAction() {
        super("Aktualisieren");
    }

    /**
     * Die ausführende Methode.
     *
     * @param event das Action Event
     * @throws FWException im Fehlerfall
     */
    @Override
    protected void body(final ActionEvent event) throws FWException {
        // A click carries no activity of its own, so a dummy Aktivitaet is passed to the shared
        // execute path.
        execute(Aktivitaet.dummy());
    }

    /**
     * Die ausführende Methode.
     *
     * @param aktivitaet die Aktivität
     * @throws FWException im Fehlerfall
     */
    public void execute(final Aktivitaet aktivitaet) throws FWException {
        AppInstance.getInstance().prepareAccess();
        BenutzerobjektVerwalter.getInstance().actualize(aktivitaet);
    }

}
