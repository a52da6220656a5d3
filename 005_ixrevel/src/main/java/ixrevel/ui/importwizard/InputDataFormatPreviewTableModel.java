/*
 * Reads a bounded preview of records from an InputDataFormat and offers them to a JTable.
 * setHeaderRow must be called before load, because load uses that flag to decide whether the first
 * record read becomes the header. load then reads up to maxRows further records, takes the widest
 * record as the column count, and fires a structure change so the table rebuilds its columns.
 */
package ixrevel.ui.importwizard;

import ixrevel.io.DataObject;
import ixrevel.io.InputDataFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The first records of an input as table rows; with a header row the first record names the
 * columns, otherwise they are numbered "Spalte 1", "Spalte 2", ...
 */
final class InputDataFormatPreviewTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final int maxRows;
	private boolean headerRow;
	private DataObject header;
	private final List<DataObject> rows = new ArrayList<>();
	private int columnCount;

	InputDataFormatPreviewTableModel(final int maxRows) {
		this.maxRows = maxRows;
	}

	void setHeaderRow(final boolean headerRow) {
		this.headerRow = headerRow;
	}

	void load(final InputDataFormat input) throws IOException {
		rows.clear();
		header = headerRow ? input.read() : null;
		// The header counts toward the width: a header of 5 names with rows of 3 and 7 values
		// gives 7 columns.
		columnCount = header == null ? 0 : header.size();
		DataObject row;
		// The row limit is checked before reading, so no record is taken from the input once
		// maxRows rows are held.
		while (rows.size() < maxRows && (row = input.read()) != null) {
			rows.add(row);
			columnCount = Math.max(columnCount, row.size());
		}
		fireTableStructureChanged();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public String getColumnName(final int column) {
		final Object name = header != null && header.containsObject(column) ? header.getObject(column) : null;
		// A missing or empty name falls back to a 1-based number, so column 0 becomes "Spalte 1".
		return name == null || name.toString().isEmpty() ? "Spalte " + (column + 1) : name.toString();
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		final DataObject row = rows.get(rowIndex);
		// A record shorter than the column count yields null for its trailing cells instead of
		// failing.
		return row.containsObject(columnIndex) ? row.getObject(columnIndex) : null;
	}
}
