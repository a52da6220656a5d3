/*
 * Builds a read-only three-column table (object, attribute, value) in a scroll pane from a list of
 * business objects, handed out through one stateless shared instance. Each object contributes rows
 * labelled with its name and id. The returned view exposes the scroll pane and can drop the
 * table's rows later.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.FWGenericFachObjekt;

import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Zeigt Fachobjekte als Tabelle Objekt / Attribut / Wert; bei {@link FWGenericFachObjekt} mit allen
 * Attributen oder dem Ladefehler.
 */
public class FWGenericFachObjektViewProvider implements FWFachObjektViewProvider {
    private static final FWGenericFachObjektViewProvider INSTANCE = new FWGenericFachObjektViewProvider();

    public static FWGenericFachObjektViewProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public FWFachObjektListView createListView(List<? extends FWFachObjekt> objects) {
        DefaultTableModel model = new DefaultTableModel(new Object[] { "Objekt", "Attribut", "Wert" }, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (FWFachObjekt o : objects) {
            // The label is the identification name followed by the id in parentheses.
            String name = o.getIdentificationName() + " (" + o.getFWUISID() + ")";
            // A generic object with a load exception yields a single row holding the exception
            // message. Without an exception, it yields one row per attribute in the map's
            // iteration order, so an empty map leaves the object out entirely. Any other object
            // gets one row with empty attribute and value.
            if (o instanceof FWGenericFachObjekt g && g.getLoadException() != null) {
                model.addRow(new Object[] { name, "Fehler", g.getLoadException().getMessage() });
            } else if (o instanceof FWGenericFachObjekt g) {
                for (Map.Entry<String, Object> e : g.getAttribute().entrySet()) {
                    model.addRow(new Object[] { name, e.getKey(), e.getValue() });
                }
            } else {
                model.addRow(new Object[] { name, null, null });
            }
        }
        JTable table = new JTable(model);
        JScrollPane pane = new JScrollPane(table);
        return new FWFachObjektListView() {
            @Override
            public JComponent getComponent() {
                return pane;
            }

            @Override
            public void detachModel() {
                // Swapping in an empty model drops the table's references to the row values while
                // the scroll pane stays usable.
                table.setModel(new DefaultTableModel());
            }
        };
    }
}
