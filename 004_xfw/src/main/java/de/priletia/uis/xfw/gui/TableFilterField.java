/*
 * Ties a checkbox and a text field to the row sorter of a table. While the box is ticked and the
 * text is not empty, only rows in which some cell contains the typed pattern stay visible. Every
 * text edit and every click on the box rebuilds the filter through applyFilter. Typing also ticks
 * the box, but deleting text leaves it as it is. The table must already carry a DefaultRowSorter,
 * for example a SortedJTableX built as sortable; otherwise nothing is filtered.
 */
package de.priletia.uis.xfw.gui;

import java.awt.BorderLayout;

import javax.swing.DefaultRowSorter;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Filterfeld zu einer Tabelle: zeigt bei aktiviertem Filter nur Zeilen, in denen eine Zelle den
 * eingegebenen Text enthaelt ({@link StringFilter}-Muster). Tippen aktiviert den Filter.
 */
public class TableFilterField extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JTable mTable;

    private final JCheckBox mActive;

    private final JTextField mText = new JTextField(15);

    public TableFilterField(JTable table, String label) {
        super(new BorderLayout(5, 0));
        mTable = table;
        mActive = new JCheckBox(label);
        // A click changes the selection before the action fires, so applyFilter already sees the
        // new state.
        mActive.addActionListener(e -> applyFilter());
        mText.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Only inserting text ticks the box. Clearing the field does not untick it; the
                // filter is simply dropped by the empty-text check.
                mActive.setSelected(true);
                applyFilter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                applyFilter();
            }
        });
        add(mActive, BorderLayout.WEST);
        add(mText, BorderLayout.CENTER);
    }

    public boolean isActiveAndNotEmpty() {
        return mActive.isSelected() && !mText.getText().isEmpty();
    }

    /**
     * setSelected fires no action event, so the filter has to be reapplied here explicitly.
     */
    public void setActivated(boolean active) {
        mActive.setSelected(active);
        applyFilter();
    }

    private void applyFilter() {
        // Only DefaultRowSorter offers setRowFilter, so any other sorter, or no sorter at all,
        // leaves the table unfiltered.
        if (!(mTable.getRowSorter() instanceof DefaultRowSorter<?, ?> sorter)) {
            return;
        }
        // The wildcard-typed sorter cannot take a RowFilter<Object, Integer>, so it is cast to be
        // able to call setRowFilter.
        @SuppressWarnings("unchecked")
        DefaultRowSorter<Object, Integer> s = (DefaultRowSorter<Object, Integer>) sorter;
        if (!isActiveAndNotEmpty()) {
            // A null filter shows all rows again.
            s.setRowFilter(null);
            return;
        }
        // The pattern is compiled once per change and ignores case. For example, "a?c" becomes a
        // quoted "a", then ".", then a quoted "c", so a cell reading "XaBcY" is a match.
        StringFilter filter = StringFilter.of(mText.getText(), false);
        s.setRowFilter(new RowFilter<Object, Integer>() {
            @Override
            public boolean include(Entry<?, ? extends Integer> entry) {
                // A row is kept as soon as the string value of any one column contains a match; it
                // is dropped only if no column matches.
                for (int i = 0; i < entry.getValueCount(); i++) {
                    if (filter.match(entry.getStringValue(i))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
