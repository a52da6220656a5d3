package de.priletia.uis.xfw.gui;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Tabelle, deren Zeilen sich per Klick auf den Spaltenkopf sortieren (und filtern) lassen.
 */
public class SortedJTableX extends JTable {

    private static final long serialVersionUID = 1L;

    public SortedJTableX(TableModel model) {
        this(model, true);
    }

    public SortedJTableX(TableModel model, boolean sortable) {
        super(model);
        setAutoCreateRowSorter(sortable);
    }
}
