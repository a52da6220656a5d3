/*
 * Reads user objects from a file through the BDOEncDec set by initEncDec and lets the user choose
 * which of them to save. The order of use is initEncDec, then showImportFileSelection, which
 * closes the dialog if no file is chosen or reading fails. OK comes last: it saves each chosen
 * object after a possible name prompt and reports how many were stored.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.FWFileChooserUtil;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.bdo.BDOEncDec;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.bdo.BdoActionExecuter;

import java.awt.Frame;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;

/**
 * Import von Benutzerobjekten (nicht modal): nach der Dateiauswahl zeigt der Dialog die Objekte
 * der Datei; die gewaehlten werden als neue Objekte gespeichert.
 */
public class BdoImportDialog extends DefaultDialog {

    private static final long serialVersionUID = 1L;

    private BDOEncDec mEncDec;

    /**
     * Uses the same renderer and panel layout as the export list.
     */
    private final JList<Benutzerobjekt> mList = BdoExportDialog.createList();

    public BdoImportDialog(Frame owner) {
        super(owner, "Benutzerobjekte importieren", false, OK_CANCEL_BUTTON, true);
        setContent(BdoExportDialog.createPane("Zu importierende Objekte:", mList));
        pack();
        setLocationRelativeTo(owner);
    }

    public void initEncDec(BDOEncDec encDec) {
        mEncDec = encDec;
    }

    /** Fragt nach der Datei und zeigt deren Objekte; ohne Datei schliesst der Dialog. */
    public void showImportFileSelection() {
        JFileChooser chooser = FWFileChooserUtil.getFileChooser(getTitle(), "Öffnen", BdoExportDialog.FILE_FILTER);
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            closeDialog();
            return;
        }
        FWFileChooserUtil.saveDir(chooser);
        try {
            // setList preselects all objects read from the file; pack then adapts the size to
            // them.
            BdoExportDialog.setList(mList, mEncDec.read(chooser.getSelectedFile()));
            pack();
        } catch (FWException ex) {
            ErrorHandler.handle(ex, this);
            closeDialog();
        }
    }

    @Override
    public void okClicked() {
        List<Benutzerobjekt> bdos = mList.getSelectedValuesList();
        int count = 0;
        try {
            for (Benutzerobjekt bdo : bdos) {
                // Objects for which askForNameIfRequired returns false are skipped and not
                // counted.
                if (BdoActionExecuter.getInstance().askForNameIfRequired(bdo, this)) {
                    bdo.saveAndCommit();
                    count++;
                }
            }
        } catch (FWException ex) {
            ErrorHandler.handle(ex, this);
        }
        // Closes in every case, also after an error or with nothing selected, in which case zero
        // is reported.
        closeDialog();
        Functions.showMessageDialogC(getOwner(), count + " Objekt(e) importiert.", JOptionPane.INFORMATION_MESSAGE);
    }
}
