/*
 * Writes view model data into new zip files and reads back import zips. Each export creates a
 * directory named by the config inside the zip, runs ViewDataExport into it, and writes the
 * config's properties to properties.txt at the zip root. When the config names an entry link, a
 * linked model is generated from the given model and its master rows select what gets exported.
 * Group pairs a zip file name with row indices for writing one zip per group. openZIP,
 * importDirNotFound and invalidImportFile turn unreadable or unsuitable import files into
 * FWException, and loadProperties reads the properties file back.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.fw.FWException;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.FileTools;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.core.view.xde.export.ViewDataExport;

public class XDEUtil {

    /**
     * A named list of model row indices, kept in insertion order with duplicates allowed; in the
     * group export the name is used as the zip file path.
     */
    public static class Group {
        private final String mName;
        private final List<Integer> mList;

        public Group(String name, int initialCapacity) {
            mName = name;
            mList = new ArrayList<>(initialCapacity);
        }

        public final String getName() {
            return mName;
        }

        public void addRow(int r) {
            mList.add(r);
        }

        public final List<Integer> getRows() {
            // Returns the internal list itself, so rows the caller adds through it also appear in
            // toIntArray.
            return mList;
        }

        public int[] toIntArray() {
            return mList.stream().mapToInt(Integer::intValue).toArray();
        }

    }

    private static final String PROPFILE_NAME = "properties.txt";

    private XDEUtil() {

    }

    public static void doXDEExport(@NotNull String fileName,
                                   int[] rowsToExport,
                                   @NotNull ViewModel viewModel,
                                   @NotNull XDEExportConfig config,
                                   ProgressTracker tracker) throws IOException {
        String zipDirName = config.getDirName();
        FileTools.writeToNewZipFileSystem(Paths.get(fileName), (zipFS) -> {
            // A null rowsToExport selects every row. With an entry link and no rows, the master
            // rows become 0..rowCount-1 (3 rows gives {0,1,2}); the linked model is then refreshed
            // and exported with null rows.
            int[] exportRows = rowsToExport;
            var outDirectory = zipFS.getPath("/", zipDirName);
            Files.createDirectories(outDirectory);
            ViewModel modelToExport;
            String entryLink = config.getEntryLink();
            if (entryLink != null) {
                modelToExport = ViewModelGenerators.generateViewModel(viewModel.getViewContext(), viewModel, entryLink);
                if (exportRows == null) {
                    int[] rows = new int[viewModel.getRowCount()];
                    for (int i = 0; i < rows.length; i++) {
                        rows[i] = i;
                    }
                    modelToExport.setMasterRows(rows);
                } else {
                    modelToExport.setMasterRows(exportRows);
                }
                modelToExport.refresh();
                // the linked model already holds only the selected master rows
                exportRows = null;
            } else {
                modelToExport = viewModel;
            }
            ViewDataExport.export(modelToExport, exportRows, config.getConfig(), outDirectory, tracker);
            storeProperties(zipFS, config.getProperties());
        });
    }

    public static void doXDEExport(@NotNull Iterable<Group> groups,
                                   @NotNull ViewModel viewModel,
                                   @NotNull XDEExportConfig config,
                                   ProgressTracker tracker) throws IOException {
        // The linked model is generated once and reused for every group; before each group's zip
        // is written, its master rows are replaced and it is refreshed.
        ViewModel modelToExport;
        String entryLink = config.getEntryLink();
        if (entryLink != null) {
            modelToExport = ViewModelGenerators.generateViewModel(viewModel.getViewContext(), viewModel, entryLink);
        } else {
            modelToExport = viewModel;
        }
        String zipDirName = config.getDirName();
        for (var group : groups) {
            int[] groupRows = group.toIntArray();
            int[] rowsToExport;
            // An identity check tells whether a linked model was generated; only the plain model
            // receives the group rows directly.
            if (modelToExport != viewModel) {
                modelToExport.setMasterRows(groupRows);
                modelToExport.refresh();
                rowsToExport = null;
            } else {
                rowsToExport = groupRows;
            }
            String exportFileName = group.getName();
            // Each group gets its own new zip file at the path given by its name, all with the
            // same directory name and properties.
            FileTools.writeToNewZipFileSystem(Paths.get(exportFileName), (zipFS) -> {
                var outDirectory = zipFS.getPath("/", zipDirName);
                Files.createDirectories(outDirectory);
                ViewDataExport.export(modelToExport, rowsToExport, config.getConfig(), outDirectory, tracker);
                storeProperties(zipFS, config.getProperties());
            });
        }
    }

    @SuppressWarnings("unused")
    public static void doXDEExport(@NotNull String fileName,
                                   @NotNull ViewModel viewModel,
                                   @NotNull XDEExportConfig config,
                                   ProgressTracker tracker) throws IOException {
        String zipDirName = config.getDirName();
        FileTools.writeToNewZipFileSystem(Paths.get(fileName), (zipFS) -> {
            var outDirectory = zipFS.getPath("/", zipDirName);
            Files.createDirectories(outDirectory);
            // Exports the whole model, passing null rows, with no entry-link handling.
            ViewDataExport.export(viewModel, null, config.getConfig(), outDirectory, tracker);
            storeProperties(zipFS, config.getProperties());
        });
    }

    @SuppressWarnings("unused")
    public static void doXDEExport(@NotNull String fileName,
                                   String zipDirName,
                                   ViewContext ctx,
                                   List<String> viewNames,
                                   Properties properties) throws IOException {
        // All views go into one zip, each generated by name from the context and exported with an
        // ExportConfig holding only the view name. properties.txt is rewritten once per view, so
        // nothing is written when viewNames is empty.
        FileTools.writeToNewZipFileSystem(Paths.get(fileName), (zipFS) -> {
            var outDirectory = zipFS.getPath("/", zipDirName);
            Files.createDirectories(outDirectory);
            for (String viewName : viewNames) {
                var model = ViewModelGenerators.generateViewModel(ctx, viewName);
                ViewDataExport.export(model, null, new ExportConfig(viewName, new String[0]), outDirectory);
                storeProperties(zipFS, properties);
            }
        });
    }


    /**
     * Opens a zip file. Checks if it can be accessed.
     *
     * @throws FWException Exception thrown if it cannot be accessed.
     */
    public static FileSystem openZIP(Path importPath) throws FWException {
        try {
            // Reading one byte checks that the file can be opened and read before the zip file
            // system is created. Any exception from either step, including from the zip call, is
            // wrapped by invalidImportFile with its cause.
            try (var reader = Files.newInputStream(importPath)) {
                reader.read();
            }
            return FileTools.newZipFileSystem(importPath);
        } catch (Exception ex) {
            throw invalidImportFile(importPath, ex);
        }
    }

    /**
     * Builds the exception for a zip file without the expected import directory.
     *
     * @param zipFS      ZipFile System.
     * @param importPath ImportPath in error message.
     * @return Exception wrapped.
     */
    public static FWException importDirNotFound(FileSystem zipFS, Path importPath) {
        // A zip without a root directory gets the generic invalid-file error. Otherwise the
        // message names the first directory found at the root to show what the file holds instead.
        Path rootDir = zipFS.getPath("/");
        if (!Files.exists(rootDir)) {
            return invalidImportFile(importPath, null);
        }
        try (Stream<Path> stream = Files.list(rootDir)) {
            var optPath = stream.filter((p) -> Files.isDirectory(p)).findFirst();
            var builder = new StringBuilder("Die Datei ist f\u00fcr den Import nicht geeignet:\n")
                    .append(importPath);
            if (optPath.isPresent()) {
                builder.append("\nInhalt: ").append(optPath.get());
            }
            return new FWException(builder.toString());
        } catch (IOException ex) {
            return invalidImportFile(importPath, ex);
        }
    }

    public static FWException invalidImportFile(Path importPath, Throwable cause) {
        // Without a cause the message only names the file; with a cause the text also mentions
        // that the file may be locked, and the cause is attached.
        if (cause == null) {
            return new FWException("Datei nicht lesbar oder ung\u00fcltiges Format: \n" + importPath);
        }
        return new FWException("Datei nicht lesbar, gesperrt oder ung\u00fcltiges Format: \n" + importPath, cause);
    }

    public static void storeProperties(FileSystem fs, Properties props) throws IOException {
        // Null properties leave the zip unchanged; otherwise properties.txt at the zip root is
        // written with an empty comment line.
        if (props == null) {
            return;
        }
        var path = fs.getPath("/", PROPFILE_NAME);
        try (var writer = Files.newBufferedWriter(path)) {
            props.store(writer, "");
        }

    }

    public static Properties loadProperties(FileSystem fs) throws IOException {
        // A zip without properties.txt yields an empty Properties object, never null.
        Properties result = new Properties();
        var path = fs.getPath("/", PROPFILE_NAME);
        if (Files.exists(path)) {
            try (var reader = Files.newBufferedReader(path)) {
                result.load(reader);
            }
        }
        return result;
    }


}
