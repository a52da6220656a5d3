/*
 * Offers a menu item, when XCNFSettings enables cross tables, that opens a dialog with a cross
 * table over the rows of the panel's model. Three combo boxes pick the column whose texts become
 * rows, the column whose texts become columns, and what each cell holds. Every change of a box
 * recomputes the whole table from the model.
 */
package xcnf.core.view.panel.menu;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;

/**
 * A cross table of the panel's rows (where XCNFSettings offers cross tables): per text of one column
 * (rows) and of another (columns) the count of rows or the sum of a number column.
 */
public record CrossTableMenu() implements ContextMenuEntry {
    private static final String TITLE = "Kreuztabelle";

    public static CrossTableMenu of() {
        return new CrossTableMenu();
    }

    @Override
    public void addTo(final JComponent menu, final ViewPanel panel) {
        if (XCNFSettings.get().isCrossTable()) {
            final JMenuItem item = new JMenuItem(TITLE);
            item.addActionListener(event -> show(panel));
            menu.add(item);
        }
    }

    private static void show(final ViewPanel panel) {
        final ViewModel model = panel.getViewModel();
        final String[] labels = StdFunc.labels(model);
        final JComboBox<String> rows = new JComboBox<>(labels);
        final JComboBox<String> columns = new JComboBox<>(labels);
        final JComboBox<String> values = new JComboBox<>(labels);
        // Putting the count choice at index 0 shifts the columns by one, which is why the listener
        // subtracts one: index 0 becomes -1, meaning count rows.
        values.insertItemAt("Anzahl", 0);
        values.setSelectedIndex(0);
        final JTable result = new JTable();
        final ActionListener update = event -> result
                .setModel(crossTable(model, rows.getSelectedIndex(), columns.getSelectedIndex(), values.getSelectedIndex() - 1));
        final JPanel choice = new JPanel();
        final Object[] fields = {"Zeilen", rows, "Spalten", columns, "Werte", values};
        for (final Object field : fields) {
            choice.add(field instanceof final String text ? new JLabel(text) : (JComboBox<?>) field);
            if (field instanceof final JComboBox<?> box) {
                box.addActionListener(update);
            }
        }
        // Called once by hand with a null event so the table is filled before the dialog opens;
        // the listener does not read the event.
        update.actionPerformed(null);
        final JPanel content = new JPanel(new BorderLayout());
        content.add(choice, BorderLayout.NORTH);
        content.add(new JScrollPane(result));
        JOptionPane.showMessageDialog(panel.getComponent(), content, TITLE, JOptionPane.PLAIN_MESSAGE);
    }

    /** The cells: count of rows (valueColumn < 0), sum of numbers, else count of values. */
    private static TableModel crossTable(final ViewModel model, final int rowColumn, final int column, final int valueColumn) {
        // Sorted maps and set order the headers by text. A row header appears only if one of its
        // rows had a non-null value, while column keys are collected from every row.
        final Map<String, Map<String, BigDecimal>> cells = new TreeMap<>();
        final TreeSet<String> keys = new TreeSet<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            final String key = StdFunc.text(model, row, column);
            // With no value column every row gets a non-null, non-number object, so each row adds
            // one below.
            final Object value = valueColumn < 0 ? "" : model.getValueAt(row, valueColumn);
            keys.add(key);
            if (value != null) {
                // Example: three rows with row text A and column text 2020 holding amounts 5, 7
                // and null give the cell (A, 2020) the sum 12. For a non-number value column the
                // same rows give 2, the count of non-null values.
                cells.computeIfAbsent(StdFunc.text(model, row, rowColumn), name -> new TreeMap<>()).merge(key,
                        value instanceof Number ? new BigDecimal(value.toString()) : BigDecimal.ONE, BigDecimal::add);
            }
        }
        // The first header is the row column's label and the rest are the sorted column keys; a
        // cell with no matching rows stays null and renders empty.
        final List<Object> header = new ArrayList<>(List.of(model.getColumnDesc(rowColumn).getColumnLabel()));
        header.addAll(keys);
        final DefaultTableModel table = new DefaultTableModel(header.toArray(), 0);
        cells.forEach((name, line) -> {
            final List<Object> cellsOfRow = new ArrayList<>(List.of(name));
            keys.forEach(key -> cellsOfRow.add(line.get(key)));
            table.addRow(cellsOfRow.toArray());
        });
        return table;
    }
}
