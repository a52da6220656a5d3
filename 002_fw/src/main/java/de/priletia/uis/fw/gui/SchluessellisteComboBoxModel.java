/*
 * Combo box model over a fixed array of entries, optionally preceded by one null entry; it stores
 * the selected item itself.
 */
package de.priletia.uis.fw.gui;

import java.util.Objects;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Auswahlmodell ueber feste Eintraege; mit {@link #setNoMatch(boolean)} beginnt die Liste mit einem
 * leeren Eintrag (null) fuer "kein Wert".
 */
public class SchluessellisteComboBoxModel extends AbstractListModel<Object> implements ComboBoxModel<Object> {
    private static final long serialVersionUID = 1L;

    private final Object[] mItems;
    private boolean mNoMatch;
    private Object mSelected;

    public SchluessellisteComboBoxModel(Object[] items) {
        // The array is copied, so later changes to the caller's array do not alter the list.
        mItems = items.clone();
    }

    public void setNoMatch(boolean noMatch) {
        mNoMatch = noMatch;
        fireContentsChanged(this, 0, getSize());
    }

    @Override
    public int getSize() {
        return mItems.length + (mNoMatch ? 1 : 0);
    }

    @Override
    public Object getElementAt(int index) {
        // Example: entries A and B with the null entry give size 3, with index 0 null and index 2
        // B.
        return mNoMatch ? (index == 0 ? null : mItems[index - 1]) : mItems[index];
    }

    @Override
    public void setSelectedItem(Object item) {
        if (!Objects.equals(item, mSelected)) {
            mSelected = item;
            // The range -1, -1 signals a selection change to JComboBox; nothing fires when the
            // same item is selected again.
            fireContentsChanged(this, -1, -1);
        }
    }

    @Override
    public Object getSelectedItem() {
        return mSelected;
    }
}
