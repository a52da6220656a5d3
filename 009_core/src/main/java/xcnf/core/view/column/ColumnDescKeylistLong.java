/*
 * Keeps the inherited keylist name and text lookup, but converts keys with ColumnDescs.toLong, so
 * they are Long values.
 */
package xcnf.core.view.column;

import java.text.ParseException;

/**
 * A keylist column with Long keys.
 */
public class ColumnDescKeylistLong extends ColumnDescKeylist {

    @Override
    public Class<?> getColumnClass() {
        return Long.class;
    }

    @Override
    protected Object toValue(final Object value) throws ParseException {
        return ColumnDescs.toLong(value);
    }
}
