package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;

import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Knoten eines Benutzerobjekts im Abhaengigkeitsbaum; seine Kinder sind die Objekte, die von
 * ihm abhaengen.
 */
public class BdoDependencyNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    public BdoDependencyNode(Benutzerobjekt bdo) {
        super(bdo);
    }

    public Benutzerobjekt getBdo() {
        return (Benutzerobjekt) getUserObject();
    }

    /** Baut die Kinder neu aus den abhaengigen Objekten auf (ohne Zyklen). */
    public void createSubTree() {
        removeAllChildren();
        for (Benutzerobjekt dep : BenutzerobjektVerwalter.getInstance().findDependencies(getBdo())) {
            if (!isOnPath(dep)) {
                BdoDependencyNode child = new BdoDependencyNode(dep);
                add(child);
                child.createSubTree();
            }
        }
    }

    private boolean isOnPath(Benutzerobjekt bdo) {
        return Arrays.asList(getUserObjectPath()).contains(bdo);
    }

    @Override
    public String toString() {
        return getBdo() == null ? "" : getBdo().getArtAndName();
    }
}
