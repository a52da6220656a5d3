package xcnf.core.view.model.internal;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * The rows of a view model with their loaded values and states. The visible rows come first (the
 * model's row indexes), deleted rows follow until the save is confirmed.
 */
public final class RawModel {
    private final List<String> columnNames;
    private final List<Row> rows = new ArrayList<>();
    private int visible;

    private static final class Row {
        private final Object[] values;
        private Object[] loaded;
        private boolean isNew;
        private boolean deleted;
        private final BitSet modified = new BitSet();

        private Row(final Object[] values, final boolean isNew) {
            this.values = values;
            this.loaded = values.clone();
            this.isNew = isNew;
        }
    }

    public RawModel(final List<String> columnNames) {
        this.columnNames = columnNames;
    }

    /** All rows, deleted ones included. */
    public int getRowCount() {
        return rows.size();
    }

    /** The rows not deleted. */
    public int getVisibleRowCount() {
        return visible;
    }

    public boolean isDeleted(final int row) {
        return rows.get(row).deleted;
    }

    public boolean isNew(final int row) {
        return rows.get(row).isNew;
    }

    /** New or changed. */
    public boolean isModified(final int row) {
        return rows.get(row).isNew || !rows.get(row).modified.isEmpty();
    }

    public boolean isModified(final int row, final int column) {
        return rows.get(row).modified.get(column);
    }

    /** Any row new, changed or deleted. */
    public boolean isModified() {
        return rows.stream().anyMatch(row -> row.isNew || row.deleted || !row.modified.isEmpty());
    }

    public Object getValue(final int row, final int column) {
        return rows.get(row).values[column];
    }

    /** @throws IllegalArgumentException no such column */
    public Object getValue(final int row, final String column) {
        final int index = columnNames.indexOf(column);
        if (index < 0) {
            throw new IllegalArgumentException("no column " + column);
        }
        return getValue(row, index);
    }

    /** The value as loaded (before the changes not yet saved). */
    public Object getLoadedValue(final int row, final int column) {
        return rows.get(row).loaded[column];
    }

    /** @return whether the value changed */
    public boolean setValue(final int row, final int column, final Object value) {
        final Row data = rows.get(row);
        if (Objects.equals(data.values[column], value)) {
            return false;
        }
        data.values[column] = value;
        data.modified.set(column);
        return true;
    }

    /** Replaces all rows by loaded ones. */
    public void setRows(final List<Object[]> loadedRows) {
        rows.clear();
        loadedRows.forEach(values -> rows.add(new Row(values, false)));
        visible = rows.size();
    }

    /** Adds an empty new row after the visible ones; @return its index */
    public int addRow() {
        rows.add(visible, new Row(new Object[columnNames.size()], true));
        return visible++;
    }

    /** A new row goes at once, another is kept as deleted until the save is confirmed. */
    public void delete(final int row) {
        final Row data = rows.remove(row);
        visible--;
        if (!data.isNew) {
            data.deleted = true;
            rows.add(data);
        }
    }

    /** Drops all rows (nothing is deleted in the database). */
    public void clear() {
        setRows(List.of());
    }

    /** The changes are saved: deleted rows go, the others count as loaded. */
    public void confirm() {
        rows.subList(visible, rows.size()).clear();
        for (final Row row : rows) {
            row.loaded = row.values.clone();
            row.isNew = false;
            row.modified.clear();
        }
    }

    /** Sorts the visible rows by a column, nulls last. */
    public void sort(final int column, final boolean ascending) {
        final Comparator<Object> values = (a, b) -> a instanceof Comparable && a.getClass() == b.getClass()
                ? compare(a, b) : a.toString().compareTo(b.toString());
        final Comparator<Object> order = Comparator.nullsLast(ascending ? values : values.reversed());
        rows.subList(0, visible).sort(Comparator.comparing(row -> row.values[column], order));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(final Object a, final Object b) {
        return ((Comparable) a).compareTo(b);
    }

}
