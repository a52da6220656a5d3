package de.priletia.uis.xfw.gui.tree;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * Realisiert eine Filteroption, bei der man einen beliebigen Namen vergeben und mehrere Kind-Filteroptionen hinzufügen
 * kann. Die Filteroption ist kein Blatt und erlaubt immer Kind-Filteroptionen.
 * 
 */
public class ConstructedFilterItem extends AbstractFilterItem {

	/**
	 * Serialisierungsschlüssel für das Hauptobjekt
	 */
	static final long serialVersionUID = 1730783102571650491L;

	/**
	 * Liste der Kind-Filteroptionen.
	 */
	private Vector<FilterItem> children = new Vector<>();

	/**
	 * Creates an item with no children yet; children are attached only through addChild.
	 */
	public ConstructedFilterItem() {
		super();
	}

	/**
	 * @param technicalName String -> der technische Name der Filteroption
	 */
	public ConstructedFilterItem(String technicalName) {
		super(technicalName);
	}

	/**
	 * @param technicalName String
	 * @param displayName String -> die Bedeutung bzw. Beschriftung für den Anwender
	 */
	public ConstructedFilterItem(String technicalName, String displayName) {
		super(technicalName, displayName);
	}

	/**
	 * Hinzufügen eines neuen Kind-Elements
	 * @param filteritem AbstractFilterItem
	 */
	public ConstructedFilterItem addChild(AbstractFilterItem filteritem) {
		// The parent is set before the child is stored, so the child already points here once it
		// is visible in the list.
		filteritem.setParent(this);
		this.children.addElement(filteritem);
		// Returns this so that several addChild calls can be chained.
		return this;
	}
	
	@Override
	public Enumeration<FilterItem> children() {
		return children.elements();
	}
	
	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return (TreeNode)children.elementAt(childIndex);
	}

	@Override
	public int getChildCount() {
		return children.size();
	}

	@Override
	public int getIndex(TreeNode node) {
		// Returns -1 if the node is not a direct child.
		return children.indexOf(node);
	}

	/**
	 * Always false, even with zero children, so a tree shows this item as a folder.
	 */
	@Override
	public final boolean isLeaf() {
		return false;
	}
	
	@Override
	public synchronized ConstructedFilterItem clone() {
		ConstructedFilterItem clone = (ConstructedFilterItem)super.clone();
		// A fresh list keeps the clone from sharing the children list of the original.
		clone.children = new Vector<>();
		for (FilterItem child : this) {
			AbstractFilterItem childclone = ((AbstractFilterItem)child).clone();
			// addChild sets the parent of each child copy to the clone, not to the original.
			clone.addChild(childclone);
		}
		return clone;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The write order must match readExternal: superclass state first, then the child list.
		super.writeExternal(out);
		out.writeObject(children);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// Reads the whole list as one object, in the same order as writeExternal wrote it.
		children = (Vector<FilterItem>)in.readObject();
	}

}
