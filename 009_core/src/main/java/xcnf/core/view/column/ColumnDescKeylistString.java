/*
 * Keeps the inherited keylist lookup but converts keys with ColumnDescs.toText, so empty text
 * becomes null and Clob contents are read.
 */
package xcnf.core.view.column;

import java.text.ParseException;

/**
 * A keylist column with String keys.
 */
public class ColumnDescKeylistString extends ColumnDescKeylist {

    @Override
    public Class<?> getColumnClass() {
        return String.class;
    }

    @Override
    protected Object toValue(final Object value) throws ParseException {
        return ColumnDescs.toText(value);
    }
}
