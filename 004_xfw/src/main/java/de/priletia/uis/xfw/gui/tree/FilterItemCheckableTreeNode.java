package de.priletia.uis.xfw.gui.tree;

import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;

import java.util.Enumeration;

/**
 * Knoten eines CheckableTree, der ein FilterItem abbildet
 */
public class FilterItemCheckableTreeNode extends AbstractCheckableTreeNode {
	
	private static final long serialVersionUID = -5139208937301970520L;

	private final Object mOwner;
	
	/**
	 * Interne Referenz auf filterItem, damit man immer auf das aktuelle Filterobjekt zugreifen kann
	 * Wird gebraucht z.B. bei der Veränderung durch den Aufruf von update()
	 */
	private FilterItem filterItem;
	
	/**
	 * Konstruktor für das FilterItem
	 * @param owner
	 * @param filterItem
	 */
	public FilterItemCheckableTreeNode(Object owner, FilterItem filterItem) {
		// The node may hold children exactly when the item allows them.
		super(filterItem, filterItem.getAllowsChildren());
		this.mOwner = owner;
		this.filterItem  = filterItem;
		if (filterItem.getAllowsChildren()) {
			// The index counts only inserted nodes. Key children get no node, so node positions
			// can differ from item positions. For example, with children [key, a, b], a becomes
			// node 0 and b becomes node 1.
			int i = 0;
			for (FilterItem child : filterItem) {
				if (child.isKey() == false) {
					FilterItemCheckableTreeNode newnode = new FilterItemCheckableTreeNode(owner, child);
					insert(newnode, i++);
				}
			}
		}
	}
	
	/**
	 * Anhand eines FilterItems wird der Baum aktualisiert
	 * Nicht im Strukturbaum abgebildete Elemente werden nicht beachtet
	 */
	public void update(FilterItem filterItem) {
		setUserObject(filterItem);
		this.filterItem  = filterItem;
		
		// Durchläuft dann nur auf Übereinstimmung
		if (getAllowsChildren() == true && filterItem.getAllowsChildren() == true) {

			Enumeration<?> nodes = children();
			// Node children and non-key item children are walked in parallel. This assumes both
			// keep the same order, as built in the constructor.
			for (FilterItem childElement : filterItem) {
				// Strukturelemente beachten im Fall Primärschlüssel nicht
				if (childElement.isKey() == false) {
					// Den vorhandenen Kindknoten updaten
					if (!nodes.hasMoreElements()) {
						// Surplus item children get no node. Surplus nodes keep their old item.
						break;
					}
					FilterItemCheckableTreeNode node = (FilterItemCheckableTreeNode)nodes.nextElement();
					node.update(childElement);
				}
			}
		}
	}

	@Override
	public void setSelected(boolean isSelected) {
		// The change is written and reported only if the value really differs, so repeated calls
		// do not mark the owner as changed.
		if (isSelected() != isSelected) {
			FilterItem filterItem = (FilterItem)getUserObject();
			filterItem.setPresent(isSelected);
			notifyChanged();
		}
	}

	@Override
	public boolean isSelected() {
		FilterItem filterItem = (FilterItem)getUserObject();
		return filterItem.isPresent();
	}

	public void setCard(int card) {
		if (filterItem.getCard() != card) {
			filterItem.setCard(card);
			notifyChanged();
		}
	}

	public int getCard() {
		return filterItem.getCard();
	}
	
	public void setCardUnrestricted(boolean value) {
		if (filterItem.isCardUnrestricted() != value) {
			filterItem.setCardUnrestricted(value);
			notifyChanged();
		}
	}

	public boolean isCardUnrestricted() {
		return filterItem.isCardUnrestricted();		
	}
	
	public boolean allowCard() {
		return filterItem.allowsMultiplicity();
	}

	public void setCurrentOnly(boolean val) {
		if (filterItem.getCurrentOnly() != val) {
			filterItem.setCurrentOnly(val);
			notifyChanged();
		}
	}

	public boolean getCurrentOnly() {
		return filterItem.getCurrentOnly();
	}

	public boolean allowsCurrentOnly() {
		return filterItem.allowsCurrentOnly();
	}
	
	private void notifyChanged() {
		// Only a Benutzerobjekt owner is marked as changed; for any other owner, including null,
		// nothing happens.
		if (mOwner instanceof Benutzerobjekt) {
			((Benutzerobjekt)mOwner).setGeaendert();
		}
	}

}
