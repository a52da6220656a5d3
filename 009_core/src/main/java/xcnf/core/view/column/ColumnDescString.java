/*
 * A String column: ColumnDescs.toText reads a Clob's whole content and turns empty text into null,
 * but keeps blank and untrimmed text.
 */
package xcnf.core.view.column;

import java.text.ParseException;

/**
 * A column of String values (DATA_TYPE "String").
 */
public class ColumnDescString extends AbstractColumnDesc {

    @Override
    public Class<?> getColumnClass() {
        return String.class;
    }

    @Override
    protected Object toValue(final Object value) throws ParseException {
        return ColumnDescs.toText(value);
    }
}
