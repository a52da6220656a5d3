package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescLovText;
import xcnf.core.view.model.ViewModel;

/**
 * The editors of columns: the one EDITOR_TYPE names, else a default by the column's type; and the
 * value an editor component holds.
 */
public final class Editors {

    private Editors() {
    }

    /** EDITOR_TYPE's editor, else: keylist combo box, LOV text field, check box for flags, text field. */
    public static Editor<?> editorOf(final AbstractColumnDesc columnDesc) {
        if (columnDesc.hasEditorType()) {
            return columnDesc.getEditor();
        }
        if (columnDesc instanceof final ColumnDescLovText lovText) {
            return lovText.getLovEditor();
        }
        if (columnDesc instanceof final ColumnDescKeylist keylist) {
            return (model, value, selectMode, row, column) -> {
                final KeylistEditor keylistEditor = new KeylistEditor(model.getViewContext());
                keylistEditor.setParams(keylist.getKeylistName());
                return keylistEditor.getMaskCellEditorComponent(model, value, selectMode, row, column);
            };
        }
        if (columnDesc.getColumnClass() == Boolean.class) {
            return (model, value, selectMode, row, column) -> new JCheckBox("", Boolean.TRUE.equals(value));
        }
        return (model, value, selectMode, row, column) -> {
            final JTextField field = new JTextField(12);
            field.getDocument().putProperty("filterNewlines", Boolean.FALSE); // multi-line texts (queries) stay as they are
            field.setText(columnDesc.getText(value));
            return field;
        };
    }

    /** The value of an editor component: a combo box's item, a check box's state, a text; else null. */
    public static Object valueOf(final Component component) {
        if (component instanceof final JComboBox<?> box) {
            return box.getSelectedItem();
        }
        if (component instanceof final AbstractButton button) {
            return button.isSelected();
        }
        return component instanceof final JTextComponent text ? text.getText() : null;
    }

    /** A table cell editor of the column's editor (a double click starts editing, Enter or a choice ends it). */
    public static TableCellEditor cellEditorOf(final AbstractColumnDesc columnDesc) {
        return new CellEditor(editorOf(columnDesc));
    }

    private static final class CellEditor extends AbstractCellEditor implements TableCellEditor {
        private static final long serialVersionUID = 1L;
        private final transient Editor<?> editor;
        private transient Component component;

        private CellEditor(final Editor<?> editor) {
            this.editor = editor;
        }

        @Override
        public boolean isCellEditable(final EventObject event) {
            return !(event instanceof final MouseEvent mouse) || mouse.getClickCount() >= 2;
        }

        @Override
        public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean selected, final int row,
                final int column) {
            final ViewModel model = (ViewModel) table.getModel();
            component = (Component) editor.getMaskCellEditorComponent(model, value, false, table.convertRowIndexToModel(row),
                    table.convertColumnIndexToModel(column));
            if (component instanceof final JTextField field) {
                field.addActionListener(event -> stopCellEditing());
            } else if (component instanceof final JComboBox<?> box) {
                box.addActionListener(event -> stopCellEditing());
            }
            return component;
        }

        @Override
        public Object getCellEditorValue() {
            return valueOf(component);
        }
    }
}
