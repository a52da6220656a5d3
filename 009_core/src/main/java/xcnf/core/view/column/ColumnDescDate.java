package xcnf.core.view.column;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A column of dates (DATA_TYPE "Date"), shown as dd.MM.yyyy, with the time unless it is midnight.
 */
public class ColumnDescDate extends AbstractColumnDesc {

    @Override
    public Class<?> getColumnClass() {
        return Date.class;
    }

    @Override
    protected Object toValue(final Object value) throws ParseException {
        return ColumnDescs.toDate(value);
    }

    @Override
    public String getText(final Object value) {
        if (!(value instanceof final Date date)) {
            return super.getText(value);
        }
        final String time = new SimpleDateFormat("HH:mm:ss").format(date);
        return new SimpleDateFormat("00:00:00".equals(time) ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss").format(date);
    }
}
