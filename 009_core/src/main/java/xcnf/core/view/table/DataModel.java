package xcnf.core.view.table;

import javax.swing.table.TableModel;

import xcnf.core.view.column.AbstractColumnDesc;

/**
 * A table model whose columns have descriptions (parsing, rendering).
 */
public interface DataModel extends TableModel {

    AbstractColumnDesc getEditDesc(int column);
}
