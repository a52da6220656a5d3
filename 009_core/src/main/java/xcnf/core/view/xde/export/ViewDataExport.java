/*
 * Writes the rows of a view model, and of the detail views named by its ExportConfig tree, into
 * one XML file per view name. export first opens every file of the tree and writes its header. It
 * then writes rows depth first: each child view is loaded in chunks of master rows through a
 * ViewSatellite condition. Last it finishes every file with its links list, and it closes all
 * streams in every case. Each ViewFile remembers the keys of the rows it has written, so a row
 * reached again on another path or in another chunk is skipped.
 */
package xcnf.core.view.xde.export;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.stream.IntStream;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import de.fraunhofer.iosb.xcnf.viewexport.DataColumnType;
import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.LinksType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.xml.PrettyXMLStreamWriter;
import xcnf.core.xml.XMLUtils;

/**
 * Writes view data as XML, one file VIEW_NAME.xml per view of the {@link ExportConfig} tree:
 * {@code <viewData><viewMetadata name=".."/><data>..</data>..<links><view>..</view></links></viewData>}.
 * The detail views hold the rows linked to the exported master rows; a view reached on several
 * paths is written once per row key.
 */
public final class ViewDataExport {
    /**
     * ViewDataImport picks its branch by these element names, so renaming one means files written
     * by the old name are no longer read.
     */
    public static final String ROOT = "viewData";
    public static final String METADATA = "viewMetadata";
    public static final String DATA = "data";
    public static final String LINKS = "links";
    /** Master rows per detail query. */
    private static final int CHUNK = 500;

    /**
     * Built lazily by the synchronized context(), so it is only read and written under the class
     * lock.
     */
    private static JAXBContext jaxb;

    private ViewDataExport() {
    }

    /** The JAXB context of the file's elements. */
    public static synchronized JAXBContext context() throws JAXBException {
        // Created once on first use. The same context also serves ViewDataImport's unmarshallers.
        if (jaxb == null) {
            jaxb = JAXBContext.newInstance(ViewMetadataType.class, LinksType.class, DataType.class);
        }
        return jaxb;
    }

    /** The view's rows alone. */
    public static void export(final ViewModel model, final Path outDir) throws IOException {
        // Null rows means all rows. The config names only this view, so no detail files are
        // written.
        export(model, null, new ExportConfig(model.getViewDesc().getViewName()), outDir);
    }

    public static void export(final ViewModel model, final int[] rows, final ExportConfig config, final Path outDir) throws IOException {
        export(model, rows, config, outDir, ProgressTracker.idle());
    }

    /** @param rows the model's rows to export, null for all */
    public static void export(final ViewModel model, final int[] rows, final ExportConfig config, final Path outDir,
            final ProgressTracker tracker) throws IOException {
        // Keyed by view name, so a view reached on several branches shares one file. Insertion
        // order finishes and closes the files root first, in the order they were opened.
        final Map<String, ViewFile> files = new LinkedHashMap<>();
        try {
            // All files exist and have their headers before any row is written, because write
            // looks each view's file up by name.
            open(config, outDir, files);
            // With null rows and a model of 3 rows this passes {0, 1, 2}.
            write(model, rows != null ? rows : IntStream.range(0, model.getRowCount()).toArray(), config, files, tracker);
            // Finishing runs only when every write succeeded. The finally block below closes the
            // raw streams in both cases.
            for (final ViewFile file : files.values()) {
                file.finish();
            }
        } catch (final XMLStreamException | JAXBException exc) {
            throw new IOException("XDE-Export nach " + outDir + ": " + exc.getMessage(), exc);
        } finally {
            for (final ViewFile file : files.values()) {
                file.out.close();
            }
        }
    }

    /** A file for each view of the tree, knowing the views linked from it. */
    private static void open(final ExportConfig config, final Path outDir, final Map<String, ViewFile> files)
            throws IOException, XMLStreamException, JAXBException {
        // A view already opened from another branch keeps its file, so its header is written only
        // once.
        ViewFile file = files.get(config.getName());
        if (file == null) {
            file = new ViewFile(outDir.resolve(config.getName() + ".xml"));
            files.put(config.getName(), file);
            file.start(config.getName());
        }
        for (final ExportConfig child : config.getLinks()) {
            // Children are collected per view name, so a view reached from two parents lists the
            // children of both. The LinkedHashSet drops repeats and keeps first-seen order.
            file.links.add(child.getName());
            open(child, outDir, files);
        }
    }

    private static void write(final ViewModel model, final int[] rows, final ExportConfig config, final Map<String, ViewFile> files,
            final ProgressTracker tracker) throws IOException, XMLStreamException, JAXBException {
        // Checked on every call, that is per view and per chunk, so a cancel stops at the next
        // one.
        if (tracker.isCancelled()) {
            throw new CancellationException();
        }
        tracker.info("Export " + config.getName());
        files.get(config.getName()).write(model, rows, config);
        for (final ExportConfig child : config.getLinks()) {
            // Takes the first link of the master view whose DETAIL_VIEW is the child's name. If
            // there is none, the export fails.
            final LinkDesc link = model.getViewDesc().getLinkDescs().stream().filter(l -> l.getDetailView().equals(child.getName()))
                    .findFirst().orElseThrow(() -> new IOException("Ansicht " + config.getName() + " hat keinen Link auf " + child.getName()));
            // Generated without data once per child, then reloaded for each chunk.
            final ViewModel detail = ViewModelGenerator.generator(model.getViewContext()).viewName(child.getName()).noData()
                    .generateViewModel();
            final ViewSatellite satellite = new ViewSatellite(model, link);
            // With CHUNK 500 and 1200 rows, the chunks are [0,500), [500,1000) and [1000,1200).
            for (int from = 0; from < rows.length; from += CHUNK) {
                // Model rows are mapped through toBaseRow before they reach the satellite.
                satellite.setBaseRowIndizes(Arrays.stream(rows, from, Math.min(rows.length, from + CHUNK)).map(model::toBaseRow).toArray());
                detail.refresh(satellite.getCondition(detail.getViewDesc(), true));
                // All detail rows of the chunk go out, then their own children. Rows already
                // written in an earlier chunk are skipped by the file's key set.
                write(detail, IntStream.range(0, detail.getRowCount()).toArray(), child, files, tracker);
            }
        }
    }

    /** The XML file of a view. */
    private static final class ViewFile {
        /**
         * Opened in the constructor and closed only by export's finally block.
         */
        final OutputStream out;
        /**
         * Names of the views linked from this one. They are written by finish after all data
         * elements.
         */
        final Set<String> links = new LinkedHashSet<>();
        /**
         * Keys of every row written to this file, across all calls, chunks and paths.
         */
        private final Set<List<Object>> keys = new HashSet<>();
        /**
         * Set by start. write and finish need start to have run.
         */
        private XMLStreamWriter writer;
        private Marshaller marshaller;

        ViewFile(final Path path) throws IOException {
            out = Files.newOutputStream(path);
        }

        void start(final String viewName) throws XMLStreamException, JAXBException {
            marshaller = context().createMarshaller();
            // As a fragment, each marshal writes only its element, with no XML declaration, into
            // the open root element.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            writer = new PrettyXMLStreamWriter(XMLUtils.newXmlStreamWriter(out, "UTF-8"));
            writer.writeStartDocument("UTF-8", "1.0");
            writer.writeStartElement(ROOT);
            final ViewMetadataType metadata = new ViewMetadataType();
            metadata.setName(viewName);
            // The metadata element is written first, before any data.
            marshaller.marshal(new JAXBElement<>(new QName(METADATA), ViewMetadataType.class, metadata), writer);
        }

        /** The rows not written yet (by the write keys, else by all values), the columns not ignored. */
        void write(final ViewModel model, final int[] rows, final ExportConfig config) throws JAXBException {
            // Key columns of all access descriptors, without repeats. For example {0,2} and {2,3}
            // give {0,2,3}.
            final int[] keyColumns = Arrays.stream(model.getAccessDescs()).flatMapToInt(access -> Arrays.stream(access.getPkIndex()))
                    .distinct().toArray();
            for (final int row : rows) {
                // Without key columns, the values of all columns form the key, so only rows equal
                // in every column are skipped.
                final List<Object> key = (keyColumns.length > 0 ? Arrays.stream(keyColumns) : IntStream.range(0, model.getColumnCount()))
                        .mapToObj(column -> model.getValue(row, column)).toList();
                // Set.add returns false for a key already written.
                if (!keys.add(key)) {
                    continue;
                }
                final DataType data = new DataType();
                for (int column = 0; column < model.getColumnCount(); column++) {
                    final String name = model.getColumnName(column);
                    // Ignored columns are left out of the element, but they still count in the key
                    // above.
                    if (!config.isIgnored(name)) {
                        data.getColumn().add(new DataColumnType(name, model.getColumnDesc(column).getStoreValueFor(model.getValue(row, column))));
                    }
                }
                marshaller.marshal(new JAXBElement<>(new QName(DATA), DataType.class, data), writer);
            }
        }

        void finish() throws XMLStreamException, JAXBException {
            // The links element is written only for views that have children.
            if (!links.isEmpty()) {
                final LinksType linksType = new LinksType();
                linksType.getView().addAll(links);
                marshaller.marshal(new JAXBElement<>(new QName(LINKS), LinksType.class, linksType), writer);
            }
            // Closes the root element opened in start.
            writer.writeEndElement();
            writer.writeEndDocument();
            writer.close();
        }
    }
}
