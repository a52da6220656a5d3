/*
 * Fixed-content combo box model in which null entries become a shared SEPARATOR marker and all
 * other entries are wrapped in ComboBoxItem. The renderer from
 * createSeparatorFeaturedListCellRenderer draws the marker as a JSeparator and every other item
 * through DefaultListCellRenderer, which shows its toString, that is the wrapped value. The chosen
 * value is read back through getDelegate of the selected ComboBoxItem.
 */
package ixrevel.ui.swing;

import java.io.Serializable;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;

/**
 * A combo box model whose null items are separators; the other items are wrapped in ComboBoxItem.
 * Choosing a separator clears the selection.
 */
public class SeparatorFeaturedComboBoxModel extends AbstractListModel<Object> implements ComboBoxModel<Object>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A private marker compared by identity in the model and the renderer, so no caller's item can
     * be mistaken for it.
     */
    private static final Object SEPARATOR = new Object();

    private final Object[] items;
    private Object selectedItem;

    public SeparatorFeaturedComboBoxModel(final Object[] items) {
        // The items go into a new array, so later changes to the caller's array do not reach the
        // model.
        this.items = new Object[items.length];
        for (int i = 0; i < items.length; i++) {
            this.items[i] = items[i] == null ? SEPARATOR : new ComboBoxItem(items[i]);
        }
    }

    public static ListCellRenderer<Object> createSeparatorFeaturedListCellRenderer() {
        final DefaultListCellRenderer renderer = new DefaultListCellRenderer();
        // One separator component is reused for every separator row.
        final JSeparator separator = new JSeparator();
        return (list, value, index, isSelected, hasFocus) -> value == SEPARATOR ? separator
                : renderer.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public Object getElementAt(final int index) {
        return items[index];
    }

    @Override
    public void setSelectedItem(final Object item) {
        selectedItem = item == SEPARATOR ? null : item;
        // The range -1 to -1 reports a selection change rather than changed items.
        fireContentsChanged(this, -1, -1);
    }

    @Override
    public Object getSelectedItem() {
        return selectedItem;
    }

    /** A selectable item; the wrapped object is the one given to the model. */
    public static class ComboBoxItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private final Object delegate;

        ComboBoxItem(final Object delegate) {
            this.delegate = delegate;
        }

        public Object getDelegate() {
            return delegate;
        }

        @Override
        public String toString() {
            // String.valueOf shows a wrapped null as "null" instead of failing.
            return String.valueOf(delegate);
        }
    }
}
