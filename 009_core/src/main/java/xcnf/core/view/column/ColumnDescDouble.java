package xcnf.core.view.column;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * A column of Double values (DATA_TYPE "Double"); TYPE_PARAMS may give the decimals shown.
 */
public class ColumnDescDouble extends AbstractColumnDesc {

    @Override
    public void parseParams() {
        final String params = getTypeParams();
        // Only a plain digit string sets the scale; otherwise the DATA_SCALE kept by init stays,
        // and -1 leaves text to toString.
        if (params != null && params.trim().matches("\\d+")) {
            setDataScale(Integer.parseInt(params.trim()));
        }
    }

    @Override
    public Class<?> getColumnClass() {
        return Double.class;
    }

    @Override
    protected Object toValue(final Object value) throws ParseException {
        return ColumnDescs.toDouble(value);
    }

    @Override
    public String getText(final Object value) {
        if (!(value instanceof Number) || getDataScale() < 0) {
            return super.getText(value);
        }
        // The German format writes a decimal comma, so scale 2 turns 1234.5 into "1234,50", with
        // grouping off so no dots appear.
        final NumberFormat format = NumberFormat.getInstance(Locale.GERMANY);
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(getDataScale());
        format.setMaximumFractionDigits(getDataScale());
        return format.format(value);
    }
}
