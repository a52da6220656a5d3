/*
 * Exports a table model to a CSV file the user chooses. body asks for a file, writes the model
 * through a CSVWriter from an overridable factory, and then shows a completion dialog. Cancelling
 * the chooser ends the action without writing anything, while IO and framework exceptions
 * propagate out of body. Subclasses can change what is written (doExport), how the writer is built
 * (createCSVWriter) or what happens afterwards (finish).
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.FWFileChooserUtil;
import de.priletia.uis.fw.io.CSVWriter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.util.DocumentViewer;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.table.TableModel;

public class TableExportAction extends StandardAction {

    private static final long serialVersionUID = 4006760527397259895L;

    /**
     * Must be set through setTableModel before the action runs, since doExport passes it unchanged
     * to the writer.
     */
    private TableModel mModel;

    public TableExportAction() {
        super("Exportieren");
    }

    public TableExportAction(final String title) {
        super(title);
    }

    /*
     * Getter and Setter.
     */

    public void setTableModel(final TableModel model) {
        mModel = model;
    }

    public TableModel getTableModel() {
        return mModel;
    }

    /*
     * Standard Vorgehen
     */

    @Override
    protected void body(ActionEvent event) throws FWException, IOException {

        // The event's source component serves as the parent for both the chooser and the finish
        // dialog.
        Component comp = Functions.getComponent(event);

        /*
         * Datei auswählen.
         */

        File file = selectFile(comp);
        // Null means the chooser was cancelled or returned no file, so no file is created.
        if (file == null)
            return;

        /*
         * Daten exportieren.
         */

        try (CSVWriter csvWriter = createCSVWriter(new PrintWriter(
                new BufferedOutputStream(new FileOutputStream(file))))) {

            // The try-with-resources closes the writer, and with it the file, before finish runs;
            // finish is only reached when doExport returned normally.
            doExport(comp, csvWriter);
        }

        finish(comp, file);
    }

    protected void doExport(final Component caller, final CSVWriter writer) throws FWException {
        writer.writeln(getTableModel());
    }

    protected CSVWriter createCSVWriter(PrintWriter pwriter) {
        return new CSVWriter(pwriter);
    }

    protected void finish(final Component caller, final File file) {

        DocumentViewer.showExportFinishDialog(Functions.getWindow(caller),
                "Der Export wurde erfolgreich beendet.\n" + file,
                1,
                file);
    }

    /*
     * Utilities
     */

    public File selectFile(final Component caller) {

        final Window window = Functions.getWindow(caller);
        JFileChooser chooser = FWFileChooserUtil.getFileChooser("Exportieren unter...", "Exportieren",
                FWFileChooserUtil.CSV_FILE_FILTER);

        // Any answer other than approve, including cancel and a dialog error, yields null.
        int returnVal = chooser.showOpenDialog(window);
        if (returnVal != JFileChooser.APPROVE_OPTION)
            return null;

        // Called only after approval, so a cancelled dialog has no effect here.
        FWFileChooserUtil.saveDir(chooser);

        /*
         * Fuer Export: Wenn keine Datei angegeben wurde abbrechen.
         * Wird keine Extension angegeben, muss die hinzugefügt werden...
         */

        final File file = chooser.getSelectedFile();
        if (file == null)
            return null;

        return FWFileChooserUtil.ensureExtension(file, "csv");
    }

}
