/*
 * Reads a view data file with StAX and hands each element below the root, unmarshalled, to the
 * RowImporter. After that it reads, depth first, the linked views the importer returned, from the
 * same directory. The set of file paths read is kept for the life of the instance. A file reached
 * again through links or a direct call is therefore skipped, which also ends link cycles.
 */
package xcnf.core.view.xde.imports;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.springframework.core.io.PathResource;
import org.springframework.core.io.Resource;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.LinksType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;
import xcnf.core.view.xde.export.ViewDataExport;
import xcnf.core.xml.XMLElementHandler.XMLHandlingException;

/**
 * Streams view data files (as {@link ViewDataExport} writes them) to a {@link RowImporter}; then
 * reads the linked views the importer asks for. Each view file is read once.
 */
public class ViewDataImport {
    private final RowImporter importer;
    /**
     * Paths whose reading has begun on this instance.
     */
    private final Set<Path> read = new HashSet<>();

    /** The data can't be read or stored. */
    public static class ImportException extends IOException {
        private static final long serialVersionUID = 1L;

        public ImportException(final String message) {
            super(message);
        }

        public ImportException(final Throwable cause) {
            super(cause);
        }

        public ImportException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }

    public ViewDataImport(final RowImporter importer) {
        this.importer = importer;
    }

    /** Reads dir/viewName.xml. */
    public void read(final Path dir, final String viewName) throws IOException {
        final Path file = dir.resolve(viewName + ".xml");
        // The path is marked before reading, so a link back to a file still being read returns at
        // once, and a file that failed is not tried again.
        if (!read.add(file)) {
            return;
        }
        final Resource resource = new PathResource(file);
        final List<String> linkedViews = new ArrayList<>();
        try (InputStream in = Files.newInputStream(file)) {
            final XMLInputFactory factory = XMLInputFactory.newFactory();
            // Turns off DTD processing for this file's reader.
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            final XMLStreamReader reader = factory.createXMLStreamReader(in);
            final Unmarshaller unmarshaller = ViewDataExport.context().createUnmarshaller();
            // nextTag moves to the root start tag and next steps past it, so only the root's
            // children are dispatched.
            reader.nextTag();
            reader.next();
            // unmarshal leaves the reader after the element's end tag, so those branches need no
            // next. Text, end tags and other events are skipped one at a time.
            while (reader.hasNext()) {
                if (!reader.isStartElement()) {
                    reader.next();
                } else if (ViewDataExport.DATA.equals(reader.getLocalName())) {
                    importer.importRow(unmarshaller.unmarshal(reader, DataType.class));
                } else if (ViewDataExport.METADATA.equals(reader.getLocalName())) {
                    importer.startNewView(viewName, unmarshaller.unmarshal(reader, ViewMetadataType.class), resource);
                } else if (ViewDataExport.LINKS.equals(reader.getLocalName())) {
                    linkedViews.addAll(importer.importLinks(unmarshaller.unmarshal(reader, LinksType.class).getValue(), resource));
                } else {
                    // Any other element at this level stops the read of this file.
                    throw new ImportException(file + ": unbekanntes Element " + reader.getLocalName());
                }
            }
        } catch (final XMLStreamException | JAXBException | XMLHandlingException exc) {
            throw new ImportException(file + ": " + exc.getMessage(), exc);
        }
        // Linked views are read after this file's stream is closed, in the order the importer
        // returned them.
        for (final String linkedView : linkedViews) {
            read(dir, linkedView);
        }
    }
}
