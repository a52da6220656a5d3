package de.priletia.uis.fw.gui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Dateiauswahl, die im zuletzt benutzten Verzeichnis beginnt.
 */
public final class FWFileChooserUtil {
    public static final FileFilter CSV_FILE_FILTER = new FileNameExtensionFilter("CSV-Dateien (*.csv)", "csv");

    private static File sLastDir;

    private FWFileChooserUtil() {
    }

    /** @param filter oder null fuer alle Dateien */
    public static JFileChooser getFileChooser(String title, String approveButtonText, FileFilter filter) {
        JFileChooser chooser = new JFileChooser(sLastDir);
        chooser.setDialogTitle(title);
        chooser.setApproveButtonText(approveButtonText);
        if (filter != null) {
            chooser.setFileFilter(filter);
        }
        return chooser;
    }

    /** Merkt sich das Verzeichnis der Auswahl fuer die naechste. */
    public static void saveDir(JFileChooser chooser) {
        sLastDir = chooser.getCurrentDirectory();
    }

    /** Die Datei mit der Endung {@code ext}, falls sie keine hat. */
    public static File ensureExtension(File file, String ext) {
        return file.getName().toLowerCase().endsWith("." + ext.toLowerCase()) ? file
                : new File(file.getParentFile(), file.getName() + "." + ext);
    }
}
