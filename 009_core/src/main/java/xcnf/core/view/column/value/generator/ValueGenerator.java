package xcnf.core.view.column.value.generator;

import xcnf.core.view.model.ViewModel;

/**
 * Makes the initial value of a column in a new row.
 */
public interface ValueGenerator {

    /** @param value the cell's value so far; @return the new value, null to keep it */
    Object makeValue(ViewModel model, int row, int column, Object value);
}
