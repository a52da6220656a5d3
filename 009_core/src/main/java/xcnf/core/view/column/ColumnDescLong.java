/*
 * A Long column: values pass through toNumber and then longValue, so "1.234,5" becomes 1234 and
 * blank text null.
 */
package xcnf.core.view.column;

import java.text.ParseException;

/**
 * A column of Long values (DATA_TYPE "Long").
 */
public class ColumnDescLong extends AbstractColumnDesc {

    @Override
    public Class<?> getColumnClass() {
        return Long.class;
    }

    @Override
    protected Object toValue(final Object value) throws ParseException {
        return ColumnDescs.toLong(value);
    }
}
