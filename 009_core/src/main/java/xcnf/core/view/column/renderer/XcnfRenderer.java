/*
 * Renders view-table cells using the text of each column's own renderer, reached through getText.
 * The Swing entry point converts view indices to model indices and lets the default renderer show
 * that text. It then sets the static focus borders, tints the background for new rows and changed
 * cells, and right-aligns numeric columns.
 */
package xcnf.core.view.column.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.DataModel;

/**
 * The cell renderer of view tables: the column's text, numbers to the right, new rows and changed
 * cells tinted.
 */
public class XcnfRenderer extends DefaultTableCellRenderer implements CellRenderer {
    private static final long serialVersionUID = 1L;
    private static final Color NEW_ROW = new Color(0xE6F4E6);
    private static final Color MODIFIED_CELL = new Color(0xFFF3C4);
    private static Border focusBorder;
    private static Border noFocusBorder;

    static {
        recreateBorders();
    }

    /** Takes the cell borders of the look and feel (call after setting it). */
    public static void recreateBorders() {
        focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
        final Border border = UIManager.getBorder("Table.cellNoFocusBorder");
        // If the look and feel has no no-focus border, a one-pixel empty border keeps cells the
        // same size as focused ones.
        noFocusBorder = border != null ? border : new EmptyBorder(1, 1, 1, 1);
    }

    @Override
    public String getText(final DataModel model, final Object value, final int row, final int column) {
        return model.getEditDesc(column).getCellRenderer().getText(model, value, row, column);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean selected, final boolean focus,
            final int row, final int column) {
        final ViewModel model = (ViewModel) table.getModel();
        // The table may be sorted or its columns moved, while the model's new and modified flags
        // and column descriptions are keyed by model indices.
        final int modelRow = table.convertRowIndexToModel(row);
        final int modelColumn = table.convertColumnIndexToModel(column);
        super.getTableCellRendererComponent(table, getText(model, value, modelRow, modelColumn), selected, focus, row, column);
        setBorder(focus ? focusBorder : noFocusBorder);
        // Selected cells keep the selection colours set by the super call.
        if (!selected) {
            // A new row tints all its cells; the per-cell modified tint applies only to rows that
            // are not new.
            setBackground(model.isNew(modelRow) ? NEW_ROW : model.isModified(modelRow, modelColumn) ? MODIFIED_CELL : table.getBackground());
        }
        // Keylist columns are left-aligned even when their keys are numeric, because their cells
        // show text.
        setHorizontalAlignment(Number.class.isAssignableFrom(model.getColumnClass(modelColumn))
                && !(model.getColumnDesc(modelColumn) instanceof ColumnDescKeylist) ? SwingConstants.RIGHT : SwingConstants.LEFT);
        return this;
    }
}
