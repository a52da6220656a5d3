/*
 * Reads every .xml file of a zip archive through one ViewDataImport, in sorted path order. That
 * instance skips files it has already read, so a view already pulled in through links is not read
 * twice.
 */
package xcnf.core.view.xde.imports;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import xcnf.core.util.FileTools;

/**
 * Imports of view data files.
 */
public final class ViewDataImports {

    private ViewDataImports() {
    }

    /** Reads every view file (*.xml) of the XDE zip file. */
    public static void xdeImportFromZip(final Path zipFile, final ViewDataImport viewDataImport) throws IOException {
        try (FileSystem zip = FileTools.newZipFileSystem(zipFile); Stream<Path> paths = Files.walk(zip.getPath("/"))) {
            // The zip root has no file name and is excluded. Sorting gives a fixed reading order.
            final List<Path> files = paths.filter(path -> path.getFileName() != null && path.getFileName().toString().endsWith(".xml"))
                    .sorted().toList();
            for (final Path file : files) {
                final String name = file.getFileName().toString();
                // For /a/B.xml this reads directory /a and view B.
                viewDataImport.read(file.getParent(), name.substring(0, name.length() - ".xml".length()));
            }
        }
    }
}
