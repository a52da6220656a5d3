/*
 * An Integer column: entries go through ColumnDescs.toNumber, so "12,7" parses as a German decimal
 * and intValue truncates it to 12.
 */
package xcnf.core.view.column;

import java.text.ParseException;

/**
 * A column of Integer values (DATA_TYPE "Integer").
 */
public class ColumnDescInteger extends AbstractColumnDesc {

    @Override
    public Class<?> getColumnClass() {
        return Integer.class;
    }

    @Override
    protected Object toValue(final Object value) throws ParseException {
        return ColumnDescs.toInteger(value);
    }
}
