/*
 * Every value goes through ColumnDescs.toBoolean: blank gives null, and text outside its yes-words
 * gives false, never an error.
 */
package xcnf.core.view.column;

import java.text.ParseException;

/**
 * A column of Boolean values (DATA_TYPE "Boolean").
 */
public class ColumnDescBoolean extends AbstractColumnDesc {

    @Override
    public Class<?> getColumnClass() {
        return Boolean.class;
    }

    @Override
    protected Object toValue(final Object value) throws ParseException {
        return ColumnDescs.toBoolean(value);
    }
}
