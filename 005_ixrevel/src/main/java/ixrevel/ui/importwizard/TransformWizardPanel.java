/*
 * Preview page where each column can be given a value transformation. The shared preview model is
 * wrapped in an info transformer decorator, whose header names each column's transformer, and
 * shown through a decorator that renders failing values as red error text. Selecting a column
 * loads its stored settings into the radio buttons; choosing an option writes the transform keys
 * and calls update to rebuild the preview. On entry the page installs its decorator as the shared
 * preview model, back restores the wrapped model, and next turns the header info off.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.ui.swing.table.HospitalTableModelDecorator;

import java.util.Properties;
import java.util.function.Function;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * Sets a value transformation per column: unchanged, a Groovy expression over the value x ("E",
 * kept under "transform<i>.E") or a dictionary ("D", its title kept under "transform<i>.D").
 */
final class TransformWizardPanel extends AbstractPreviewWizardPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The same instance as on the type page, so both pages use one pass-through transformer.
	 */
	static final Function<Object, Object> PASS_THROUGH_TRANSFORMER = TypeWizardPanel.PASS_THROUGH_TRANSFORMER;

	private final InfoTransformerTableModelDecorator<TableModel> transformerTableModel = new InfoTransformerTableModelDecorator<>();
	/** Shows a value that fails in red instead of its value. */
	private final HospitalTableModelDecorator<TableModel> shownTableModel = new HospitalTableModelDecorator<>() {
		private static final long serialVersionUID = 1L;

		@Override
		public Object processPatient(final int rowIndex, final int columnIndex, final Exception failure) {
			return "<html><font color='#FF0000'>" + failure.getMessage() + "</font></html>";
		}
	};
	private final JRadioButton unchangedRadioButton = new JRadioButton("Unver\u00E4ndert");
	private final JRadioButton expressionRadioButton = new JRadioButton("Formel:");
	private final JRadioButton dictionaryRadioButton = new JRadioButton("W\u00F6rterbuch:");
	private final JTextField expressionField = new JTextField("x");
	private final JLabel dictionaryLabel = new JLabel();

	public TransformWizardPanel(final ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		setBannerTitle("Werte umwandeln");
		setBannerText("Markieren Sie eine Spalte, um ihre Werte per Formel (x ist der Wert) oder W\u00F6rterbuch umzuwandeln.");
		// Columns without a transformer report this pass-through one instead of null, both in the
		// header and for the column class.
		transformerTableModel.setNopTransformer(TypeWizardPanel.PASS_THROUGH_TRANSFORMER);
		shownTableModel.setTableModel(transformerTableModel);
		// Chain: preview table, then shownTableModel for error display, then
		// transformerTableModel, then the shared preview model.
		previewTable.setModel(shownTableModel);
		previewTable.setSortable(false);
		// Single column selection with sorting and reordering off gives exactly one column to
		// configure at a time and keeps view and model positions alike.
		previewTable.setColumnSelectionAllowed(true);
		previewTable.setRowSelectionAllowed(false);
		previewTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		previewTable.getTableHeader().setReorderingAllowed(false);
		previewTable.getColumnModel().getSelectionModel().addListSelectionListener(event -> {
			// Only the final event of a selection change is handled, and only when a column is
			// actually selected.
			if (!event.getValueIsAdjusting() && selectedColumn() >= 0) {
				restoreColumnOptions(selectedColumn());
			}
		});

		final ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(unchangedRadioButton);
		buttonGroup.add(expressionRadioButton);
		buttonGroup.add(dictionaryRadioButton);
		// Each option is applied to the selected column as soon as it is chosen; pressing Enter in
		// the formula field applies the edited formula.
		unchangedRadioButton.addActionListener(event -> store(null, null));
		expressionRadioButton.addActionListener(event -> store("E", expressionField.getText()));
		expressionField.addActionListener(event -> store("E", expressionField.getText()));
		final JButton dictionaryButton = new JButton("Ausw\u00E4hlen...");
		// The dictionary option is only stored once a dictionary has been picked in the dialog.
		dictionaryRadioButton.addActionListener(event -> dictionaryButton.doClick());
		dictionaryButton.addActionListener(event -> {
			final Dictionary<?, ?> dictionary = getImportWizardComponents().getWizard().showSelectDictionaryDialog(this);
			if (dictionary != null) {
				store("D", dictionary.getTitle());
			} else if (selectedColumn() >= 0) {
				restoreColumnOptions(selectedColumn());
			}
		});

		final double p = TableLayout.PREFERRED;
		getWizardPane().setLayout(new TableLayout(new double[][] { { p, 5, TableLayout.FILL, 5, p }, { p, p, p, p, TableLayout.FILL } }));
		getWizardPane().add(unchangedRadioButton, "0,0");
		getWizardPane().add(expressionRadioButton, "0,1");
		getWizardPane().add(expressionField, "2,1");
		getWizardPane().add(dictionaryRadioButton, "0,2");
		getWizardPane().add(dictionaryLabel, "2,2");
		getWizardPane().add(dictionaryButton, "4,2");
		getWizardPane().add(createDefaultSeparator(), "0,3,4,3");
		getWizardPane().add(previewScrollPane, "0,4,4,4");
	}

	static String readExpression(final Properties props, final int columnIndex) {
		// Without a stored formula the identity "x" is returned.
		return props.getProperty("transform" + columnIndex + ".E", "x");
	}

	/** @return the column's dictionary, or null without one */
	static Dictionary<?, ?> readDictionary(final Properties props, final int columnIndex, final DictionaryLoader<?, ?> dictionaryLoader) {
		final String title = props.getProperty("transform" + columnIndex + ".D");
		// Without a stored title the loader is not called and null is returned.
		return title == null ? null : dictionaryLoader.doLoadDictionary(title);
	}

	static String maskDictionaryTitle(final String title) {
		return "W\u00F6rterbuch \u201E" + title + "\u201C";
	}

	private int selectedColumn() {
		final int column = previewTable.getSelectedColumn();
		// -1 means no column is selected; otherwise the view index is converted to the model index
		// used in the property keys.
		return column < 0 ? -1 : previewTable.convertColumnIndexToModel(column);
	}

	/** Sets the transformation of the selected column; type null removes it. */
	private void store(final String type, final String value) {
		final int column = selectedColumn();
		if (column >= 0) {
			final Properties props = getImportWizardComponents().getProperties();
			// Both detail keys are cleared first so that only the current kind remains: column 2
			// switched from a formula to a dictionary keeps transform2=D and transform2.D, with no
			// transform2.E left over.
			props.remove("transform" + column + ".E");
			props.remove("transform" + column + ".D");
			if (type == null) {
				props.remove("transform" + column);
			} else {
				props.setProperty("transform" + column, type);
				props.setProperty("transform" + column + "." + type, value);
			}
			// Rebuilding the preview can lose the column selection, so the column is selected
			// again, which also refreshes the options through the selection listener.
			update();
			previewTable.setColumnSelectionInterval(column, column);
		}
	}

	private void restoreColumnOptions(final int column) {
		final Properties props = getImportWizardComponents().getProperties();
		final String type = props.getProperty("transform" + column);
		// The field shows the stored formula or "x" even when another option is active, so
		// switching back to a formula starts from the last one.
		expressionField.setText(readExpression(props, column));
		dictionaryLabel.setText(props.getProperty("transform" + column + ".D", ""));
		("E".equals(type) ? expressionRadioButton : "D".equals(type) ? dictionaryRadioButton : unchangedRadioButton).setSelected(true);
	}

	@Override
	void updatePreviewTableModel() {
		final ImportWizardComponents wizardComponents = getImportWizardComponents();
		final TableModel previewTableModel = wizardComponents.getPreviewTableModel();
		// The model is wrapped only once: coming back from a later page, the shared model already
		// is this decorator, and wrapping it again would make it wrap itself.
		if (previewTableModel != transformerTableModel) {
			transformerTableModel.setTableModel(previewTableModel);
			wizardComponents.setPreviewTableModel(transformerTableModel);
		}
		previewTable.setModel(shownTableModel);
		// Header names show each column's transformer while this page is visible; next switches
		// this off again.
		transformerTableModel.setInfoColumnNames(true);
		final Properties props = wizardComponents.getProperties();
		// Settings for column numbers the current input no longer has are dropped: with 3 columns,
		// transform5 and transform5.E go while transform2 stays.
		Profiles.clearObsoletePropertySettings(props, transformerTableModel.getColumnCount(), column -> "transform" + column);
		Profiles.clearObsoletePropertySettings(props, transformerTableModel.getColumnCount(), column -> "transform" + column + ".E");
		Profiles.clearObsoletePropertySettings(props, transformerTableModel.getColumnCount(), column -> "transform" + column + ".D");
		ImportWizardTableModelDecorators.valueTransformTableModel(transformerTableModel, props, wizardComponents.getWizard());
	}

	/** The previous page gets its own model back. */
	@Override
	public void back() {
		// The previous page gets the wrapped model back, not this page's decorator.
		getImportWizardComponents().setPreviewTableModel(transformerTableModel.getTableModel());
		super.back();
	}

	@Override
	public void next() {
		transformerTableModel.setInfoColumnNames(false);
		switchPanel(getWizardPanel(MultiFieldAssignmentWizardPanel.class));
	}
}
