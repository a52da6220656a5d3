/*
 * Shows the import dialog for Benutzerobjekte, but only when BenutzerobjektVerwalter supplies a
 * BDOEncDec; without one, a warning appears instead.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.go.bdo.BDOEncDec;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.gui.go.bdo.BdoImportDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Damit wird der Import-Dialog für Benutzerobjekte angezeigt.
 */
public final class BdoImportAction extends StandardAction {
    private static final long serialVersionUID = -3892615523464842255L;

    /**
     *
     * Konstruktor
     */
    public BdoImportAction() {
        super("BdoImportAction");
    }

    /**
     * Die ausführende Methode.
     */
    @Override
    protected void body(final ActionEvent event) throws FWException {
        // The component resolved from the event supplies both the parent window for the warning
        // and the owning frame for the dialog.
        final Component comp = Functions.getComponent(event);

        final BDOEncDec encDec = BenutzerobjektVerwalter.getInstance().createEncDec();

        // A null encoder/decoder means import is unsupported, so the user is warned and no dialog
        // is created.
        if (encDec == null) {
            Functions.showMessageDialogC(Functions.getWindow(comp), "Der Import von Benutzerobjekten wird nicht unterstützt.", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The encoder/decoder is set before the dialog is shown, and the file selection is opened
        // only once the dialog is visible.
        final BdoImportDialog dialog = new BdoImportDialog(Functions.getFrame(comp));
        dialog.initEncDec(encDec);
        dialog.setVisible(true);
        dialog.showImportFileSelection();
    }
}
