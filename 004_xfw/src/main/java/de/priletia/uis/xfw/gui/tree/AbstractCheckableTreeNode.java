/*
 * Tree node with a selected flag that subclasses must store and report themselves; the user object
 * and the children permission pass straight to DefaultMutableTreeNode.
 */
package de.priletia.uis.xfw.gui.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Baumknoten mit Markierung (z.B. fuer Baeume mit Ankreuzfeldern).
 */
public abstract class AbstractCheckableTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    protected AbstractCheckableTreeNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }

    public abstract void setSelected(boolean selected);

    public abstract boolean isSelected();
}
