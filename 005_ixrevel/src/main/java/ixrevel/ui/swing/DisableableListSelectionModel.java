/*
 * Selection model that can be switched off around a rebuild of the table. While disabled, queries
 * report no selection, and every change, index shift and event is swallowed, so the stored
 * selection stays untouched and shows again after setDisabled(false). Nothing here fires an event
 * on re-enabling, so callers have to repaint or reselect themselves if listeners need to learn of
 * the selection.
 */
package ixrevel.ui.swing;

import javax.swing.DefaultListSelectionModel;

/**
 * A selection model that can be switched off: while disabled it reports an empty selection, ignores
 * changes and fires nothing, so the selection survives a rebuild of the table columns.
 */
public class DisableableListSelectionModel extends DefaultListSelectionModel {

    private static final long serialVersionUID = 1L;

    private boolean disabled;

    public void setDisabled(final boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public int getMinSelectionIndex() {
        // Reporting -1 and, below, an empty selection keeps the table from painting or acting on
        // the hidden selection.
        return disabled ? -1 : super.getMinSelectionIndex();
    }

    @Override
    public int getMaxSelectionIndex() {
        return disabled ? -1 : super.getMaxSelectionIndex();
    }

    @Override
    public boolean isSelectedIndex(final int index) {
        return !disabled && super.isSelectedIndex(index);
    }

    @Override
    public boolean isSelectionEmpty() {
        return disabled || super.isSelectionEmpty();
    }

    @Override
    public void setSelectionInterval(final int index0, final int index1) {
        if (!disabled) {
            super.setSelectionInterval(index0, index1);
        }
    }

    @Override
    public void addSelectionInterval(final int index0, final int index1) {
        if (!disabled) {
            super.addSelectionInterval(index0, index1);
        }
    }

    @Override
    public void removeSelectionInterval(final int index0, final int index1) {
        if (!disabled) {
            super.removeSelectionInterval(index0, index1);
        }
    }

    /** Also the events of lead, anchor and adjusting changes (a table rebuilding its columns). */
    @Override
    protected void fireValueChanged(final int firstIndex, final int lastIndex, final boolean isAdjusting) {
        if (!disabled) {
            super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
        }
    }

    @Override
    public void clearSelection() {
        if (!disabled) {
            super.clearSelection();
        }
    }

    /**
     * Index shifts from inserted or removed rows or columns are ignored as well, so after
     * re-enabling the selection keeps its old indices even if entries moved.
     */
    @Override
    public void insertIndexInterval(final int index, final int length, final boolean before) {
        if (!disabled) {
            super.insertIndexInterval(index, length, before);
        }
    }

    @Override
    public void removeIndexInterval(final int index0, final int index1) {
        if (!disabled) {
            super.removeIndexInterval(index0, index1);
        }
    }
}
