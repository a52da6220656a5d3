/*
 * Maps each target attribute to one source column of the preview, in one assignment or, when the
 * wizard enables it, in several. update builds a table whose first column lists the target
 * attributes and whose further columns hold chosen source-column names, taken from stored
 * properties or from columns matched by name. next turns those names back into indices and writes
 * them into the shared properties. sourceNames is filled in update and read both by the combo-box
 * editors and by next, so update has to run before next.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.io.DataObjectMetaData;
import ixrevel.io.SimpleTableModelDataObjectMetaData;
import ixrevel.ui.swing.table.TableModelUtils;

import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Assigns a source column to each target attribute ("assign<k>.<attribute>" = column index, k from
 * 1). With multi-field assignment there are several assignments ("assignments" = their number), and
 * each record is imported once per assignment.
 */
final class MultiFieldAssignmentWizardPanel extends AbstractImportWizardPanel {

	private static final long serialVersionUID = 1L;

	static final String ASSIGNMENTS = "assignments";
	private static final String NONE = "(keine)";

	private final DefaultTableModel assignmentTableModel = new DefaultTableModel() {
		private static final long serialVersionUID = 1L;

		// Column 0 holds the target labels and stays read-only; every assignment column is edited
		// through a combo box.
		@Override
		public boolean isCellEditable(final int row, final int column) {
			return column > 0;
		}
	};
	private final JTable assignmentTable = new JTable(assignmentTableModel);
	private final JButton addButton = new JButton("Zuordnung hinzuf\u00FCgen");
	private final JButton removeButton = new JButton("Zuordnung entfernen");
	private String[] sourceNames = {};

	public MultiFieldAssignmentWizardPanel(final ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		setBannerTitle("Zuordnung");
		setBannerText("Ordnen Sie jedem Zielfeld eine Spalte zu (* = Pflichtfeld).");
		assignmentTable.setRowHeight(assignmentTable.getRowHeight() + 4);
		addButton.addActionListener(event -> {
			stopEditing();
			// The header uses the current column count, which equals the next assignment number
			// because column 0 is the target column: with 2 columns the new one is "Zuordnung 2".
			// Its cells start empty and are stored as -1 unless a source is chosen.
			assignmentTableModel.addColumn("Zuordnung " + assignmentTableModel.getColumnCount(), new Vector<>());
			// The structure change rebuilds the table columns, which loses their editors, so they
			// are attached again.
			updateCellEditors();
		});
		removeButton.addActionListener(event -> {
			stopEditing();
			// The target column and at least one assignment column always remain.
			if (assignmentTableModel.getColumnCount() > 2) {
				assignmentTableModel.setColumnCount(assignmentTableModel.getColumnCount() - 1);
				updateCellEditors();
			}
		});
		final double p = TableLayout.PREFERRED;
		getWizardPane().setLayout(new TableLayout(new double[][] { { p, 5, p, TableLayout.FILL }, { TableLayout.FILL, 5, p } }));
		getWizardPane().add(new JScrollPane(assignmentTable), "0,0,3,0");
		getWizardPane().add(addButton, "0,2");
		getWizardPane().add(removeButton, "2,2");
	}

	static int[][] loadAssignments(final Properties props, final DataObjectMetaData source, final DataObjectMetaData target) {
		// A stored count below 1 still gives one assignment; a non-numeric value makes parseInt
		// throw NumberFormatException.
		final int count = Math.max(1, Integer.parseInt(props.getProperty(ASSIGNMENTS, "1")));
		final int[][] assignments = new int[count][target.getAttributeCount()];
		for (int k = 0; k < count; k++) {
			for (int i = 0; i < target.getAttributeCount(); i++) {
				final String column = props.getProperty("assign" + (k + 1) + "." + target.getAttributeName(i));
				// A stored index wins; otherwise only the first assignment falls back to a name
				// match, and later ones start unassigned as -1.
				assignments[k][i] = column != null ? Integer.parseInt(column) : k == 0 ? columnNamed(source, target, i) : -1;
			}
		}
		return assignments;
	}

	/** Without a stored assignment a source column of the attribute's name or label is taken. */
	private static int columnNamed(final DataObjectMetaData source, final DataObjectMetaData target, final int attributeIndex) {
		// A null source gives -1 for every attribute; names match ignoring case, and the first
		// matching column wins.
		for (int j = 0; source != null && j < source.getAttributeCount(); j++) {
			final String name = source.getAttributeName(j);
			if (name != null && (name.equalsIgnoreCase(target.getAttributeName(attributeIndex))
					|| name.equalsIgnoreCase(target.getAttributeLabel(attributeIndex)))) {
				return j;
			}
		}
		return -1;
	}

	@Override
	public void update() {
		final ImportWizardComponents wizardComponents = getImportWizardComponents();
		final TableModel previewTableModel = wizardComponents.getPreviewTableModel();
		final DataObjectMetaData target = wizardComponents.getTargetMetaData();
		sourceNames = TableModelUtils.getColumnNamesFor(previewTableModel);
		final int[][] assignments = loadAssignments(wizardComponents.getProperties(),
				new SimpleTableModelDataObjectMetaData(previewTableModel), target);
		final boolean multi = wizardComponents.getWizard().isMultiFieldAssignmentEnabled();
		addButton.setVisible(multi);
		removeButton.setVisible(multi);
		// Without multi-field assignment only the first stored assignment is shown, so next then
		// stores a count of 1.
		final int count = multi ? assignments.length : 1;
		final Object[][] rows = new Object[target.getAttributeCount()][count + 1];
		final Object[] columns = new Object[count + 1];
		columns[0] = "Zielfeld";
		for (int i = 0; i < rows.length; i++) {
			rows[i][0] = target.getAttributeLabel(i) + (target.isMandatory(i) ? " *" : "");
			for (int k = 0; k < count; k++) {
				final int column = assignments[k][i];
				// An index outside the current preview, such as 5 when it now has 4 columns, shows
				// as unassigned.
				rows[i][k + 1] = column >= 0 && column < sourceNames.length ? sourceNames[column] : NONE;
				columns[k + 1] = "Zuordnung " + (k + 1);
			}
		}
		assignmentTableModel.setDataVector(rows, columns);
		updateCellEditors();
	}

	private void updateCellEditors() {
		final JComboBox<String> sources = new JComboBox<>(sourceNames);
		// NONE comes first so every column can be cleared; it is not in sourceNames, so next
		// stores it as -1.
		sources.insertItemAt(NONE, 0);
		for (int k = 1; k < assignmentTable.getColumnCount(); k++) {
			assignmentTable.getColumnModel().getColumn(k).setCellEditor(new DefaultCellEditor(sources));
		}
	}

	private void stopEditing() {
		// Commits a pending combo-box edit so the model holds the visible choice before columns
		// change or values are read.
		if (assignmentTable.isEditing()) {
			assignmentTable.getCellEditor().stopCellEditing();
		}
	}

	/** Stores the assignments, then shows the last page. */
	@Override
	public void next() {
		stopEditing();
		final Properties props = getImportWizardComponents().getProperties();
		final DataObjectMetaData target = getImportWizardComponents().getTargetMetaData();
		// All earlier assign keys are removed first, so assignments dropped in the table leave no
		// stale keys behind; stringPropertyNames returns a set not backed by props, so removing
		// entries does not disturb this iteration.
		props.stringPropertyNames().stream().filter(key -> key.matches("assign\\d+\\..*")).forEach(props::remove);
		final int count = assignmentTableModel.getColumnCount() - 1;
		props.setProperty(ASSIGNMENTS, Integer.toString(count));
		for (int k = 0; k < count; k++) {
			for (int i = 0; i < target.getAttributeCount(); i++) {
				props.setProperty("assign" + (k + 1) + "." + target.getAttributeName(i),
						Integer.toString(Arrays.asList(sourceNames).indexOf(assignmentTableModel.getValueAt(i, k + 1))));
			}
		}
		// After the assignments the wizard moves on to the reading page.
		switchPanel(getWizardPanel(ReadWizardPanel.class));
	}
}
