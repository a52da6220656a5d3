package de.priletia.uis.xfw.gui.tree;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.function.BiConsumer;

import javax.swing.tree.TreeNode;

/**
 * Definiert das Filteritem, welches die Filtereigenschaften enthält.
 */
public interface FilterItem extends Cloneable, TreeNode, Iterable<FilterItem> {

	@Override
	public Iterator<FilterItem> iterator();
	
	/**
	 * Name des FilterItems -> seltener benötigt für tiefergehende Verarbeitung der 
	 * Informationen	 
	 */
	public String getName();

	/**
	 * Anzeigename, die Beschriftung für den User / Anwender 
	 */
	public String getDisplayName();
	
	/**
	 * Access Name für Zugriff auf die Attribute per Reflection 
	 */
	public String getAccessName();

	/**
	 * Hier wird angegeben, ob das Element bereits gesetzt ist	 
	 */
	public void setPresent(boolean present);
	
	/**
	 * Hier wird hinterlegt, ob das aktuelle Element im Baum genutzt wird
	 */
	public boolean isPresent();

	/**
	 * Hier wird zurückgegeben, ob mit diesem Element die Verbindung abgebildet wird (z.B. beim Studenten -> bewerb.id (wo) bewerb.....ist eingebunden)
	 */
	public boolean isKey();
	
	/**
	 * Ob das FilterItem readonly sein soll.
	 */
	public boolean isReadonly();
	
	/**
	 * Gibt an, ob das aktuelle FilterItem mehrfach verfügbar ist, bedeutet, handelt sich 
	 * um ein Array oder eine Liste	 
	 */
	public boolean allowsMultiplicity();

	/**
	 * Handelt es sich um eine ID, welche nicht generiert wird, sondern durch eine Zahlvergabe Zugeordnet wird?
	 */
	public boolean hasLongNumberID();

	/**
	 * Mit welcher Kardinalität wird das Element an den Server übergeben
	 */
	public void setCard(int card);	
	public int getCard();

	/**
	 * Ob das FilterItem unbegrenzt selektierbar ist
	 */
	public void setCardUnrestricted(boolean value);
	
	/**
	 * Ob das FilterItem unbegrenzt selektierbar ist
	 */
	public boolean isCardUnrestricted();
	
	/**
	 * Setzen der maximalen Anzahl einer Auswahl, bedeutet, bei der Anwahl
	 */
	public void setCardMax(int cardMax);

	/**
	 * Ermitteln, ob die max. Anzahl der Auswählbaren Einträge
	 */
	public int getCardMax();
	
	/**
	 * Anzeigen, ob der Zurückzugebende Wert nur für die aktuelle Elemente zurückgegeben werden soll
	 */
	public boolean allowsCurrentOnly();
	
	/**
	 * Falls der angezeigte Wert nur für die Aktuelle Zeile übernommen werden soll
	 */
	public boolean getCurrentOnly();
	
	/**
	 * Hier wird gesetzt, ob die Aktuelle Zeile übernommen werden soll
	 */
	public void setCurrentOnly(boolean currentOnly);
		
	/**
	 * Identifikationsmerkmal des FilterItems	 
	 */
	public String getIdentityString();	
	
	/**
	 * Zuordnung des Objekttyps
	 */
	public void assignIdentityClass(Class<?> clazz);
	
	/**
	 * Ermitteln des hinterlegten Objekttyps (entspricht dem Klassentyp)
	 */
	public Class<?> getIdentityClass();

	/**
	 * @see Object#clone()
	 */
	public FilterItem clone();

	public void selectAll();

	// Eigenschaften
	public String getProperty(String name, String def);

	public String getProperty(String name);

	public void setProperty(String name, String value);

	public Properties getProperties();

	public void setProperties(Properties properties);

	// PropertiesView
	public FilterItemPropertiesView createPropertiesView();

	public Object getData(Object bdo) throws NoSuchMethodException, Exception;

	public Class<?> getDataType(Object bdo) throws NoSuchMethodException;
	
	public void setData(Object bdo, Object data) throws NoSuchMethodException, Exception;

	public void setData(Object bdo, Object data, int i) throws NoSuchMethodException, Exception;

	/**
	 * Definiert, ob ein Filter Einträge beinhaltet, bei welchen die Kardinalität nicht beschränkt ist. 
	 * Die Abfrage wird auf alle Elemente durchgeführt, bis einer gefunden wurde
	 */
	public default boolean containsCardUnrestricted() {
		// Nicht vorhandene Filterelemente gelten als nicht unbeschränkt
		if (isPresent() == false) return false;
		// An item that is not present stops the descent here, so unrestricted children below it
		// are never counted.
		if (isCardUnrestricted() == true) return true;
		// Only non-leaf items are walked, and the walk stops at the first hit, depth first.
		if (isLeaf() == false) {
			for (FilterItem filterItem : this) {				
				if (filterItem.containsCardUnrestricted()) return true;
			}
		}
		return false;
	}
	
	public int elemsize();

	public int size();

	public int countNonLeafs();
	public int countTotalNonLeafs();

	public FilterItem findSubfilterFor(Class<?> filterItemClazz);
	public FilterItem getChildFor(String accessName);

	public List<String> getLeafDisplayNamesAsList(boolean includeStructuralKeys);
	public List<String> getLeafDisplayNamesAsList(List<String> result, boolean includeStructuralKeys);
	public String[] getLeafDisplayNames(boolean includeStructuralKeys);

	public List<FilterItem> getSelectedElements();
	public List<FilterItem> getKeyAndSelectedElements();
	
	public boolean hasEqualStructure(FilterItem filterItem);
	
	/**
	 * Same as fillWith(peer, callback) with a null callback.
	 */
	public default FilterItem fillWith(FilterItem peer) {
		return fillWith(peer, null);
	}
	public FilterItem fillWith(FilterItem peer, BiConsumer<FilterItem, FilterItem> callback);
	
	/**
	 * Walks up the parent chain and returns the topmost FilterItem.
	 */
	public default FilterItem getRootFilterItem() {
		// An item without a parent returns itself.
		FilterItem result = this;
		TreeNode node = getParent();
		// The walk stops at a null parent or at a parent that is a TreeNode but not a FilterItem.
		// In that case the last FilterItem counts as the root.
		while (node instanceof FilterItem) {
			result = (FilterItem)node;
			node = result.getParent();
		}
		return result;
	}

}
