package xcnf.core.view.export;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;

/**
 * A file chooser to read or write files, starting in the directory last chosen in the context; a
 * file written without extension gets the chosen filter's.
 */
public abstract class FileDialog extends JFileChooser {
    private static final long serialVersionUID = 1L;

    public static final FileFilter XDE_FILE_FILTER = new FileNameExtensionFilter("XDE-Dateien (*.xde)", "xde");
    public static final FileFilter XML_FILE_FILTER = new FileNameExtensionFilter("XML-Dateien (*.xml)", "xml");
    public static final FileFilter ZIP_FILE_FILTER = new FileNameExtensionFilter("ZIP-Dateien (*.zip)", "zip");
    public static final FileFilter JAR_FILE_FILTER = new FileNameExtensionFilter("JAR-Dateien (*.jar)", "jar");

    /** The last directory of a context. */
    static final class Directory {
        private File last;
    }

    private final transient Directory directory;
    private final boolean save;

    protected FileDialog(final ViewContext context, final boolean save) {
        directory = context.getInstance(Directory.class);
        this.save = save;
        setCurrentDirectory(directory.last);
    }

    /** The chosen file's path, null if cancelled. */
    public String getFilePath() {
        final Path path = getFilePath(null);
        return path == null ? null : path.toString();
    }

    /** @param proposed the file (or directory) to start with, may be null; @return the chosen path, null if cancelled */
    public Path getFilePath(final Path proposed) {
        if (proposed != null) {
            setSelectedFile(proposed.toFile());
        }
        if ((save ? showSaveDialog(Global.getMainFrame()) : showOpenDialog(Global.getMainFrame())) != APPROVE_OPTION) {
            return null;
        }
        directory.last = getCurrentDirectory();
        File file = getSelectedFile();
        if (save && !file.isDirectory() && !file.getName().contains(".") && getFileFilter() instanceof final FileNameExtensionFilter filter) {
            file = new File(file.getPath() + "." + filter.getExtensions()[0]);
        }
        return file.toPath();
    }
}
