package xcnf.core.view.column.editor;

import xcnf.core.view.model.ViewModel;

/**
 * The editor of a column (XCNF_COLUMN.EDITOR_TYPE with EDITOR_PARAMS); T is its component.
 */
public interface Editor<T> {

    /** The component editing the value of the cell, in the mask; selectMode = for a filter value. */
    T getMaskCellEditorComponent(ViewModel model, Object value, boolean selectMode, int row, int column);
}
