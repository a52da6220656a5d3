package xcnf.core.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;

/**
 * Zip files and the choice of import and export files.
 */
public final class FileTools {

    /** Writes into a file system. */
    @FunctionalInterface
    public interface FileSystemWriter {
        void write(FileSystem fileSystem) throws IOException;
    }

    private static final FileFilter XDE_FILTER = new FileNameExtensionFilter("XDE-Dateien (*.xde)", "xde");
    private static File lastDirectory;

    private FileTools() {
    }

    /** Opens an existing zip file as file system. */
    public static FileSystem newZipFileSystem(final Path zipFile) throws IOException {
        return FileSystems.newFileSystem(zipFile);
    }

    /** Replaces the file by a new zip file that the writer fills. */
    public static void writeToNewZipFileSystem(final Path zipFile, final FileSystemWriter writer) throws IOException {
        Files.deleteIfExists(zipFile);
        try (FileSystem fileSystem = FileSystems.newFileSystem(URI.create("jar:" + zipFile.toAbsolutePath().toUri()),
                Map.of("create", "true"))) {
            writer.write(fileSystem);
        }
    }

    /** Asks for an XDE file to write, proposing the given name; null if cancelled. */
    public static String retrieveXDEExportFileName(final ViewContext context, final String proposedFileName) {
        final JFileChooser chooser = newChooser(proposedFileName.endsWith(".xde") ? proposedFileName : proposedFileName + ".xde",
                XDE_FILTER);
        if (chooser.showSaveDialog(Global.getMainFrame()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        final String path = remember(chooser).getSelectedFile().getAbsolutePath();
        return new File(path).getName().contains(".") ? path : path + ".xde";
    }

    /** Asks for an XDE (or XML) file to read; null if cancelled. */
    public static String retrieveXDEImportFileName(final ViewContext context, final String proposedFileName) {
        final JFileChooser chooser = newChooser(proposedFileName, XDE_FILTER);
        return chooser.showOpenDialog(Global.getMainFrame()) == JFileChooser.APPROVE_OPTION
                ? remember(chooser).getSelectedFile().getAbsolutePath() : null;
    }

    /** Asks for one or more files to read; null if cancelled. */
    public static String[] retrieveImportFileNames(final ViewContext context, final String proposedFileName,
            final FileFilter... filters) {
        final JFileChooser chooser = newChooser(proposedFileName, filters);
        chooser.setMultiSelectionEnabled(true);
        return chooser.showOpenDialog(Global.getMainFrame()) == JFileChooser.APPROVE_OPTION
                ? Arrays.stream(remember(chooser).getSelectedFiles()).map(File::getAbsolutePath).toArray(String[]::new) : null;
    }

    private static JFileChooser newChooser(final String proposedFileName, final FileFilter... filters) {
        final JFileChooser chooser = new JFileChooser(lastDirectory);
        for (final FileFilter filter : filters) {
            chooser.addChoosableFileFilter(filter);
        }
        if (filters.length > 0) {
            chooser.setFileFilter(filters[0]);
        }
        if (proposedFileName != null && !proposedFileName.isEmpty()) {
            chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), proposedFileName));
        }
        return chooser;
    }

    private static JFileChooser remember(final JFileChooser chooser) {
        lastDirectory = chooser.getCurrentDirectory();
        return chooser;
    }
}
