package xcnf.core.view.column.renderer;

import xcnf.core.view.table.DataModel;

/**
 * The text a cell value shows as (the Swing renderers of the view panels implement it too).
 */
@FunctionalInterface
public interface CellRenderer {

    String getText(DataModel model, Object value, int row, int column);
}
