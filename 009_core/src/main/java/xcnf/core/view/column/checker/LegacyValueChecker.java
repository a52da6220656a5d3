package xcnf.core.view.column.checker;

import java.text.ParseException;

import xcnf.core.context.ViewContext;
import xcnf.core.view.table.DataModel;

/**
 * Checks a value entered in a column (XCNF_COLUMN.UPDATE_TYPE, created without arguments, then
 * {@link #setParams(String)} with UPDATE_PARAMS).
 */
public interface LegacyValueChecker {

    /** @return the value to store (may be text the column parses), null to keep the old value */
    Object checkValue(ViewContext context, Object value, DataModel model, int row, int column) throws ParseException;

    void setParams(String params);
}
