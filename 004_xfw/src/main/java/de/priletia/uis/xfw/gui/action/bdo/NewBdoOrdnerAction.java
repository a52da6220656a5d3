/*
 * Creates a new folder through BenutzerobjektVerwalter, saves it, adds it to the folder open in
 * the BdoBrowser if there is one, and selects it in the browser. The open folder and the current
 * tree path are read first. The permission check and the name prompt then both run before anything
 * is saved, so cancelling either one stores nothing.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.go.bdo.BdoOrdner;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.gui.go.bdo.BdoBrowser;
import de.priletia.uis.xfw.gui.window.InternalFrameManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

/**
 * Legt einen neuen Benutzerobjekt-Ordner an.
 */
public final class NewBdoOrdnerAction extends StandardAction {
    private static final long serialVersionUID = -8210724277165251533L;

    /**
     *
     * Konstruktor
     */
    public NewBdoOrdnerAction() {
        super("NewBdoOrdnerAction");
    }

    /**
     * Die ausführende Methode.
     */
    @Override
    protected void body(final ActionEvent event) throws FWException {
        final Component comp = Functions.getComponent(event);

        // A null result means the operation is unsupported, and it is reported as an FWException
        // rather than a dialog.
        final Benutzerobjekt bdo = BenutzerobjektVerwalter.getInstance().createBdoOrdner();
        if (bdo == null) {
            throw new FWException("Diese Operation wird nicht unterstützt.");
        }

        final BdoBrowser browser = InternalFrameManager.getInstance().getBdoBrowser();
        final BdoOrdner parent = browser.getOpenBdoOrdner();
        final TreePath path = browser.getCurrentPath();

        // When no folder is open, the new folder is saved on its own and no permission check is
        // needed.
        if (parent != null) {
            if (!BdoActionExecuter.getInstance().checkSavePermission(parent, comp)) {
                return;
            }
        }
        if (!BdoActionExecuter.getInstance().askForNameIfRequired(bdo, comp)) {
            return;
        }
        // The new folder is committed before it is added, so the parent is saved with a child that
        // is already stored.
        bdo.saveAndCommit();

        if (parent != null) {
            parent.add(bdo);
            parent.saveAndCommit();
        }

        // Selection uses the path captured before the dialogs, so it points to the tree position
        // as it was when the action started.
        browser.setSelectedBenutzerobjekt(path, bdo);
    }

}
