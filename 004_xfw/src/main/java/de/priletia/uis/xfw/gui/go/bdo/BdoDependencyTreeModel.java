package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;

import java.util.List;

import javax.swing.tree.DefaultTreeModel;

/**
 * Baum der gegebenen Benutzerobjekte (unter einer leeren Wurzel) mit den von ihnen abhaengigen
 * Objekten.
 */
public class BdoDependencyTreeModel extends DefaultTreeModel {

    private static final long serialVersionUID = 1L;

    public BdoDependencyTreeModel(List<? extends Benutzerobjekt> bdos) {
        super(new BdoDependencyNode(null));
        BdoDependencyNode root = (BdoDependencyNode) getRoot();
        for (Benutzerobjekt bdo : bdos) {
            BdoDependencyNode node = new BdoDependencyNode(bdo);
            root.add(node);
            node.createSubTree();
        }
    }

    /** Ob eines der Objekte abhaengige Objekte hat. */
    public boolean hasDependencies() {
        BdoDependencyNode root = (BdoDependencyNode) getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getChildCount() > 0) {
                return true;
            }
        }
        return false;
    }
}
