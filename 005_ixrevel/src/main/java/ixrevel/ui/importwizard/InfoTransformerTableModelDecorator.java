package ixrevel.ui.importwizard;

import ixrevel.functors.DateTransformer;
import ixrevel.functors.NumberTransformer;
import ixrevel.ui.swing.table.TransformerTableModelDecorator;

import java.util.Date;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import javax.swing.table.TableModel;

/**
 * A transformer decorator for the wizard pages: a column without a transformer uses the nop
 * transformer, and with info column names on the header also names the column's transformer.
 */
final class InfoTransformerTableModelDecorator<T extends TableModel> extends TransformerTableModelDecorator<T> {

	private static final long serialVersionUID = 1L;

	private UnaryOperator<Object> nopTransformer;
	private boolean infoColumnNames;

	InfoTransformerTableModelDecorator() {
	}

	void setNopTransformer(final UnaryOperator<Object> nopTransformer) {
		this.nopTransformer = nopTransformer;
	}

	void setInfoColumnNames(final boolean infoColumnNames) {
		this.infoColumnNames = infoColumnNames;
		fireTableStructureChanged();
	}

	@Override
	public Function<?, ?> getTransformer(final int columnIndex) {
		final Function<?, ?> transformer = super.getTransformer(columnIndex);
		return transformer == null ? nopTransformer : transformer;
	}

	@Override
	public String getColumnName(final int columnIndex) {
		final String name = super.getColumnName(columnIndex);
		return infoColumnNames ? name + " (" + getTransformer(columnIndex) + ")" : name;
	}

	/** Numbers and dates get the renderers of their column's format. */
	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		final Function<?, ?> transformer = getTransformer(columnIndex);
		return transformer instanceof NumberTransformer ? Number.class
				: transformer instanceof DateTransformer ? Date.class : Object.class;
	}
}
