package ixrevel.ui.importwizard;

import ixrevel.io.DataObjectMetaData;

import javax.swing.table.AbstractTableModel;

/**
 * The attributes of a meta data as the columns of an empty table, headed by their labels.
 */
final class DataObjectMetaDataTableModelAdapter extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final DataObjectMetaData metaData;

	DataObjectMetaDataTableModelAdapter(final DataObjectMetaData metaData) {
		this.metaData = metaData;
	}

	@Override
	public int getRowCount() {
		return 0;
	}

	@Override
	public int getColumnCount() {
		return metaData.getAttributeCount();
	}

	@Override
	public String getColumnName(final int column) {
		final String label = metaData.getAttributeLabel(column);
		return label == null ? metaData.getAttributeName(column) : label;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		return null;
	}
}
