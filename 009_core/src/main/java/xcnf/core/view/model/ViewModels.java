package xcnf.core.view.model;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Objects;

import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.model.filter.FilterModel;

/**
 * Helpers for view models addressed by column name.
 */
public final class ViewModels {

    private ViewModels() {
    }

    /** The master rows the detail model is bound to, none for a root model. */
    public static int[] retrieveMasterSelection(final ViewModel model) {
        return model.getSatellite() == null ? new int[0] : model.getSatellite().getBaseRowIndizes();
    }

    /** @throws IllegalArgumentException no such column */
    public static int findColumn(final ViewModel model, final String columnName) {
        final int column = model.findColumn(columnName);
        if (column < 0) {
            throw new IllegalArgumentException("view " + model.getViewDesc().getViewName() + " has no column " + columnName);
        }
        return column;
    }

    public static Object getValueAt(final ViewModel model, final int row, final String columnName) {
        return model.getValueAt(row, findColumn(model, columnName));
    }

    public static <T> T getValueAt(final ViewModel model, final int row, final String columnName, final Class<T> type) {
        return getValueAt(model, row, findColumn(model, columnName), type);
    }

    /** The value as the type: numbers converted, text by toString, flags as Boolean. */
    public static <T> T getValueAt(final ViewModel model, final int row, final int column, final Class<T> type) {
        final Object value = model.getValueAt(row, column);
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        if (type == String.class) {
            return type.cast(value.toString());
        }
        if (type == Boolean.class) {
            return type.cast(ColumnDescs.flag(value));
        }
        final Number number = value instanceof final Number n ? n : new BigDecimal(value.toString().trim());
        return type.cast(type == Integer.class ? (Object) number.intValue() : type == Long.class ? (Object) number.longValue()
                : type == Short.class ? (Object) number.shortValue() : type == Float.class ? (Object) number.floatValue()
                : type == BigDecimal.class ? (Object) new BigDecimal(number.toString()) : (Object) number.doubleValue());
    }

    /** Null when there is no such column. */
    public static Object getValueAtQuietly(final ViewModel model, final int row, final String columnName) {
        final int column = model.findColumn(columnName);
        return column < 0 ? null : model.getValueAt(row, column);
    }

    public static void setValueAt(final ViewModel model, final Object value, final int row, final String columnName) {
        model.setValueAt(value, row, findColumn(model, columnName));
    }

    /** Nothing when there is no such column. */
    public static void setValueAtQuietly(final ViewModel model, final Object value, final int row, final String columnName) {
        final int column = model.findColumn(columnName);
        if (column >= 0) {
            model.setValueAt(value, row, column);
        }
    }

    /** The first row whose value reads as the text, -1 if none. */
    public static int findRowByStringValue(final ViewModel model, final String columnName, final String value) {
        return findRowByStringValue(model, findColumn(model, columnName), value);
    }

    public static int findRowByStringValue(final ViewModel model, final int column, final String value) {
        for (int row = 0; row < model.getRowCount(); row++) {
            if (Objects.equals(value, Objects.toString(model.getValueAt(row, column), null))) {
                return row;
            }
        }
        return -1;
    }

    public static boolean isColumnIndexAnyOf(final ViewModel model, final int column, final String... columnNames) {
        return column >= 0 && column < model.getColumnCount() && Arrays.asList(columnNames).contains(model.getColumnName(column));
    }

    /** Sorts the rows of the view model by the column. */
    public static void sort(final ViewModel model, final String columnName, final boolean ascending) {
        ((SimpleViewModel) getInnermostViewModel(model)).sort(findColumn(model, columnName), ascending);
    }

    /** Deletes every row when the model is saved. */
    public static void deleteAllRows(final ViewModel model) {
        for (int row = model.getRowCount() - 1; row >= 0; row--) {
            model.deleteRow(row);
        }
    }

    /** The view model under any filter models. */
    public static ViewModel getInnermostViewModel(final ViewModel model) {
        return model instanceof final FilterModel filter ? getInnermostViewModel(filter.getFilteredViewModel()) : model;
    }
}
