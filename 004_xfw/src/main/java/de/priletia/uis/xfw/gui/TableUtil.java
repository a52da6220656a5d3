/*
 * Static helpers for a JTable that work on view rows. Sorting and filtering can make view rows
 * differ from model rows, so some helpers convert selected view rows to model indices. They cover
 * the visible row range, re-sorting, scrolling a row or the selection into view, starting an edit,
 * and the character width of the table font.
 */
package de.priletia.uis.xfw.gui;

import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.RowSorter;

/**
 * Hilfsfunktionen fuer Tabellen (Sichtbarkeit, Sortierung, View-/Model-Zeilen).
 */
public class TableUtil {

    /** Erste und letzte sichtbare View-Zeile (-1, wenn keine). */
    public static int[] getVisibleRows(JTable table) {
        Rectangle r = table.getVisibleRect();
        // rowAtPoint gives -1 for a point below the last row. For example, a 300 px viewport over
        // five rows of 16 px yields first 0 and last -1 before the correction below.
        int first = table.rowAtPoint(r.getLocation());
        int last = table.rowAtPoint(new java.awt.Point(r.x, r.y + r.height - 1));
        // When the rows end inside the viewport, the last row is the last existing one. If first
        // is -1, as for an empty table, both values stay -1.
        if (first >= 0 && last < 0) {
            last = table.getRowCount() - 1;
        }
        return new int[] {first, last};
    }

    /** Sortiert die Zeilen erneut nach der eingestellten Sortierung. */
    public static void sort(JTable table) {
        RowSorter<?> sorter = table.getRowSorter();
        // Only DefaultRowSorter has sort(); any other sorter is left untouched.
        if (sorter instanceof javax.swing.DefaultRowSorter<?, ?> s) {
            s.sort();
        }
    }

    /** Rollt die View-Zeile in den sichtbaren Bereich, mit {@code top} moeglichst nach oben. */
    public static void ensureRowVisible(JTable table, int row, boolean top) {
        // Out-of-range rows, including -1 from a failed lookup, are ignored instead of throwing.
        if (row < 0 || row >= table.getRowCount()) {
            return;
        }
        Rectangle cell = table.getCellRect(row, 0, true);
        if (top) {
            // Stretching the rectangle to the viewport height makes scrollRectToVisible put the
            // row at the top. For example, a row at y=800 becomes 800..1100 in a 300 px viewport,
            // which fits only with the row at the top, unless the table ends sooner.
            cell.height = Math.max(cell.height, table.getVisibleRect().height);
        }
        table.scrollRectToVisible(cell);
    }

    public static void ensureSelectionVisible(JTable table) {
        int[] rows = table.getSelectedRows();
        if (rows.length > 0) {
            // The last selected row is scrolled to first and the first row after it, so the start
            // of the selection wins when the selection is taller than the viewport.
            ensureRowVisible(table, rows[rows.length - 1], false);
            ensureRowVisible(table, rows[0], false);
        }
    }

    public static int mapRowIndexToModel(int viewRow, JTable table) {
        return table.convertRowIndexToModel(viewRow);
    }

    public static int[] mapSelectedRowsToModel(JTable table) {
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            // The array returned by getSelectedRows is overwritten in place; the order stays the
            // view order.
            rows[i] = table.convertRowIndexToModel(rows[i]);
        }
        return rows;
    }

    /** Waehlt die View-Zeile und beginnt die Bearbeitung in ihrer ersten editierbaren Spalte. */
    public static void startEditing(JTable table, int viewRow) {
        // Replaces any existing selection with this single row.
        table.setRowSelectionInterval(viewRow, viewRow);
        ensureRowVisible(table, viewRow, false);
        for (int col = 0; col < table.getColumnCount(); col++) {
            if (table.isCellEditable(viewRow, col)) {
                // Only the first editable column is tried. If editCellAt refuses, the method still
                // returns without trying later columns. Focus goes to the editor so typing lands
                // in it.
                if (table.editCellAt(viewRow, col) && table.getEditorComponent() != null) {
                    table.getEditorComponent().requestFocusInWindow();
                }
                return;
            }
        }
    }

    /** Mittlere Zeichenbreite der Tabellenschrift in Pixeln. */
    public static int getCharWidth(JTable table) {
        // The width of 'n' is taken as the representative character width.
        return table.getFontMetrics(table.getFont()).charWidth('n');
    }
}
