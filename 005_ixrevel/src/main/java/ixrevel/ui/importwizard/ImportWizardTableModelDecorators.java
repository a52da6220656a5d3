/*
 * Static helpers that build preview table models from a Properties map of import settings and wrap
 * them in decorators. One helper creates the raw preview model and sets its header-row flag.
 * Another wraps a model in an AppendixTableModelDecorator that gains extra constant columns. The
 * rest wrap a model in a TransformerTableModelDecorator whose columns get type or value
 * transformers from ImportWizardTransformers. Each make method creates the decorator and passes it
 * to the matching method that fills it; that method can also be applied to an existing decorator.
 */
package ixrevel.ui.importwizard;

import ixrevel.ui.swing.table.AppendixTableModelDecorator;
import ixrevel.ui.swing.table.TransformerTableModelDecorator;

import java.util.Properties;
import java.util.function.Function;

import javax.swing.table.TableModel;

final class ImportWizardTableModelDecorators {

	private ImportWizardTableModelDecorators() {
	}

	static InputDataFormatPreviewTableModel makeInputDataFormatPreviewTableModel(final Properties props) {
		final InputDataFormatPreviewTableModel predecoratorTableModel = new InputDataFormatPreviewTableModel(1000);
    // The header flag comes from the same Properties that configure the rest of the import.
    predecoratorTableModel.setHeaderRow(ImportWizardTableModelDecorators.hasHeaderRow(props));
    return predecoratorTableModel;
	}

	static boolean hasHeaderRow(final Properties props) {
		// When the "header" key is missing, the string form of HEADER_ROW_DEFAULT is parsed
		// instead. parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
		// yield false.
		final String hasHeader = props.getProperty("header", Profile.Parameter.HEADER_ROW_DEFAULT.toString());
		return Boolean.parseBoolean(hasHeader);
	}

	static <T extends TableModel> AppendixTableModelDecorator<T> makeExpandTableModelDecorator(final T tableModelToDecorate, final Properties props) {
    return ImportWizardTableModelDecorators.expandTableModel(new AppendixTableModelDecorator<>(tableModelToDecorate), props);
	}

	static <T extends TableModel> AppendixTableModelDecorator<T> expandTableModel(final AppendixTableModelDecorator<T> expansionTableModel, final Properties props) {
		// Keys are 1-based: expand1.name and expand1.value, then expand2.name, and so on. The loop
		// stops at the first missing name, so with expand1 and expand3 set but no expand2, expand3
		// is ignored.
		int columnIndex = 0;
		while (true) {
			final String name = props.getProperty("expand" + (columnIndex + 1) + ".name");
			if (null == name) {
				break;
			}
			final String value = props.getProperty("expand" + (columnIndex + 1) + ".value");
			// A name without a matching value still adds its column, and null is written as its
			// value.
			final int tableModelColumnIndex = expansionTableModel.addColumn(name);
			// Only row 0 of each new column is set here.
			expansionTableModel.setValueAt(value, 0, tableModelColumnIndex);
			columnIndex++;
		}
		return expansionTableModel;
	}

	static <T extends TableModel> TransformerTableModelDecorator<T> makeTypeTransformerTableModelDecorator(final T tableModelToDecorate, final Properties props) {
    return ImportWizardTableModelDecorators.typeTransformTableModel(new TransformerTableModelDecorator<>(tableModelToDecorate), props);
	}

	static <T extends TableModel> TransformerTableModelDecorator<T> typeTransformTableModel(final TransformerTableModelDecorator<T> transformationTableModel, final Properties props) {
		// Keys here are 0-based, so the first column reads "type0", unlike the 1-based expand
		// keys. setTransformer is called for every column, with null when no type key exists for
		// it.
		final int columnCount = transformationTableModel.getColumnCount();
		for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
      ImportWizardTableModelDecorators.restoreTypeTransformation(transformationTableModel, props, columnIndex);
		}
		return transformationTableModel;
	}

	private static <T extends TableModel> void restoreTypeTransformation(final TransformerTableModelDecorator<T> transformationTableModel,
					final Properties props, final int columnIndex) {
		final Function<?, ?> columnTypeTransformer = ImportWizardTransformers.makeColumnTypeTransformer(props, columnIndex);
		transformationTableModel.setTransformer(columnIndex, columnTypeTransformer);
	}

	static <T extends TableModel> TransformerTableModelDecorator<T> makeValueTransformerTableModelDecorator(final T tableModelToDecorate, final Properties props,
					final DictionaryLoader<?, ?> dictionaryLoader) {
		return ImportWizardTableModelDecorators.valueTransformTableModel(new TransformerTableModelDecorator<>(tableModelToDecorate), props, dictionaryLoader);
	}

	static <T extends TableModel> TransformerTableModelDecorator<T> valueTransformTableModel(final TransformerTableModelDecorator<T> transformationTableModel, final Properties props,
					final DictionaryLoader<?, ?> dictionaryLoader) {
		// Uses "transformN" keys with the same 0-based indexing; dictionaryLoader is passed on for
		// columns that use a dictionary.
		final int columnCount = transformationTableModel.getColumnCount();
		for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
      ImportWizardTableModelDecorators.restoreColumnTransformation(transformationTableModel, props, columnIndex, dictionaryLoader);
		}
		return transformationTableModel;
	}

	private static <T extends TableModel> void restoreColumnTransformation(final TransformerTableModelDecorator<T> transformationTableModel,
					final Properties props, final int columnIndex,
					final DictionaryLoader<?, ?> dictionaryLoader) {
		final Function<?, ?> columnValueTransformer = ImportWizardTransformers.makeColumnValueTransformer(props, columnIndex, dictionaryLoader);
		transformationTableModel.setTransformer(columnIndex, columnValueTransformer);
	}

}
