package ixrevel.ui.swing;

import javax.swing.JComboBox;

/**
 * A combo box that keeps the items added to it, newest first, up to a memory size.
 */
public class JMemoryComboBox<E> extends JComboBox<E> {

    private static final long serialVersionUID = 1L;

    private int memsize = 20;

    public JMemoryComboBox() {
    }

    public JMemoryComboBox(final E[] items) {
        super(items);
    }

    public void setMemsize(final int memsize) {
        this.memsize = memsize;
    }

    /** An item already in the list is not added again. */
    @Override
    public void addItem(final E item) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemAt(i).equals(item)) {
                return;
            }
        }
        insertItemAt(item, 0);
        while (getItemCount() > memsize) {
            removeItemAt(getItemCount() - 1);
        }
    }
}
