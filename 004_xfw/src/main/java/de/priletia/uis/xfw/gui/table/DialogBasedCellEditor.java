package de.priletia.uis.xfw.gui.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Ein {@link TableCellEditor}, der zum Bearbeiten einen Dialog anzeigt.
 *
 */
public class DialogBasedCellEditor
   extends    AbstractCellEditor
   implements TableCellEditor
{

    /**
     * Interface für ein Dialog, den man im Editor auf Doppelklick anzeigen kann.
     */
    public static interface SelectingDialog
    {


        /**
         * Das endgültige Ergebnis wird zur Verfügung gestellt.
         *
         * @return Das Ergebnisobjekt
         */
        default Object getResultingObject()
        {
            return getSelectedItem();
        }

        /**
         * Implementierungen geben das Ergebnis dieses Editors zurück.
         *
         * @return Ergebnisobjekt
         */
        public abstract Object getSelectedItem();


        /**
         * Der Dialog muss Java-Objekt-basiert initialisiert werden.
         *
         * @param value
         *        Java-Objekt, mit dem der Dialog vorbereitet wird.
         *
         */
        public abstract void setSelectedItem(Object value);


        /**
         * Implementierung teilt mit, ob dieser Dialog zu zeigen ist.
         *
         * @param vorhanden
         *        {@code true}: zeigen
         */
        public abstract void setVisible(boolean vorhanden);

        /**
         * Vorbereitung des Dialogs für die Tabelle.
         *
         * @param table
         *        Die Tabelle, für die der Editor verwendet wird.
         *
         */
        public abstract void prepare(JTable table);

        /**
         * Möglichkeit, den Fokusfluss zu korrigieren.
         */
        public abstract void handleInitialFocus();

        /**
         * Hilfsmethode zum Lokalisieren eines Dialogs über einer {@link JTable}
         *
         * @param dialog
         *        Der Dialog
         *
         * @param table
         *        Die Tabelle
         */
        public static void locateDialog(final JDialog dialog,
                                        final JTable  table)
        {
            // Without a table, the dialog is centered on its owner.
            if (table == null)
            {
                dialog.setLocationRelativeTo(dialog.getOwner());
                return;
            }
            // Inside a scroll pane the parent is the viewport, so the dialog is centered on the
            // visible area rather than on the full table height.
            Component centerOn = table.getParent();
            if (centerOn == null)
            {
                centerOn = table;
            }
            dialog.setLocationRelativeTo(centerOn);
        }

    }


    /**
     * SerialVersionUID.
     */
    private static final long serialVersionUID = -1063492902635250806L;

    /**
     * Diese Komponente wird von {@link #getTableCellEditorComponent} zurückgegeben.
     */
    private final JLabel mEditLabel;

    /**
     * Der Edit Dialog.
     */
    private final SelectingDialog mDialog;

    /**
     * Standardkonstruktor.
     */
    public DialogBasedCellEditor(final SelectingDialog dialog)
    {
        // Placeholder shown in the cell while the dialog is open; its text follows the current
        // value.
        mEditLabel = new JLabel();
        mDialog    = dialog;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Object getCellEditorValue()
    {
        return mDialog.getResultingObject();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellEditorComponent(final JTable  table,
                                                 final Object value,
                                                 final boolean isSelected,
                                                 final int row,
                                                 final int column)
    {
        // The dialog is loaded and prepared before the label. Opening is deferred so the table
        // installs the returned editor component first.
        mDialog.setSelectedItem(value);
        mDialog.prepare(table);
        loadEditorComponent(value);
        SwingUtilities.invokeLater(this::openDialog);
        return mEditLabel;
    }


    /**
     * Zeigt den Dialog an.
     */
    private void openDialog()
    {
        // Queued before setVisible so focus is corrected once the dialog shows. If setVisible
        // blocks, as for a modal dialog, the event queue keeps running.
        SwingUtilities.invokeLater(mDialog::handleInitialFocus);
        mDialog.setVisible(true);
        // The result is read right after setVisible returns and is then committed. It is the final
        // choice only if setVisible returns when the dialog closes.
        loadEditorComponent(mDialog.getSelectedItem());
        stopCellEditing();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCellEditable(final EventObject event)
    {
        if (event instanceof MouseEvent)
        {
            final MouseEvent mouse = (MouseEvent) event;
            // Mouse editing needs a double click; keyboard and all other events start editing at
            // once.
            return mouse.getClickCount() > 1;
        }
        return true;
    }


    /**
     * Lädt das GUI-Label mit dem vorgegebenen Objekt.
     *
     * @param value
     *        Das anzuzeigende Objekt.
     */
    private void loadEditorComponent(final Object value)
    {
        // Null shows as an empty label.
        mEditLabel.setText((value == null) ? "" : value.toString());
    }

}
