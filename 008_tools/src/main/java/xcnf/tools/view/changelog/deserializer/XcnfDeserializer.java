/*
 * Turns change logs into XCNF metadata in two stages: reading parses each XML file or archive
 * entry against the change-log schema into ViewDescription objects, and deserializing stores a
 * list of them through one ChangeLogDeserializer inside a single transaction. A per-run
 * DeserializerContext carries the chosen options, the progress ticker and the views that got a
 * minimal default layout. The tracker counts finished views and is polled for cancellation between
 * them; a dry run does all the work and then throws to roll it back.
 */
package xcnf.tools.view.changelog.deserializer;

import static xcnf.tools.view.changelog.ViewChangeLogConfiguration.DEFAULT_ARCHIVE_EXTENSION;
import static xcnf.tools.view.changelog.ViewChangeLogConfiguration.DEFAULT_VIEWLIST_FILENAME;
import static xcnf.tools.view.changelog.ViewChangeLogConfiguration.DEFAULT_XML_FILE_EXTENSION;
import static xcnf.tools.view.changelog.ViewChangeLogConfiguration.JAR_ARCHIVE_EXTENSION;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.XMLConstants;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.xml.sax.SAXException;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.progress.ProgressTickerMultiplexer;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.tools.view.changelog.ObjectFactory;
import xcnf.tools.view.changelog.ViewChangeLogSchema;
import xcnf.tools.view.changelog.ViewDescription;
import xcnf.tools.view.changelog.ViewList;

/**
 * Stores view change logs (XML files, zip or jar archives of them) in the XCNF metadata, all in one
 * transaction.
 */
public final class XcnfDeserializer {

    private final ViewContext viewContext;
    /**
     * Its maximum is set to the number of views of each run, and it is advanced once per stored
     * view.
     */
    private final ProgressTracker tracker;

    public XcnfDeserializer(final ViewContext viewContext, final ProgressTracker tracker) {
        this.viewContext = viewContext;
        this.tracker = tracker;
    }

    /** LAYOUT and OVERRIDE, as a new set. */
    public static Set<DeserializeOption> defaultOptions() {
        // Mutable, so callers can add or remove options before passing them on.
        return new HashSet<>(List.of(StandardDeserializeOption.LAYOUT, StandardDeserializeOption.OVERRIDE));
    }

    /**
     * Stores the views of the resources that pass the filter (null: all), without options with the
     * {@link #defaultOptions()}.
     */
    public void deserialize(final Resource[] resources, final Predicate<String> filter, final DeserializeOption... options)
        throws Exception {
        final List<ViewDescription> views = new ArrayList<>();
        for (final Resource resource : resources) {
            views.addAll(read(resource));
        }
        // A null filter keeps every view; filtering happens after every resource has been read, so
        // each archive is parsed in full.
        views.removeIf(view -> filter != null && !filter.test(view.getViewName()));
        deserialize(views, options);
    }

    public void deserialize(final List<ViewDescription> views, final DeserializeOption... options) throws Exception {
        // Explicit options replace the defaults rather than adding to them: deserialize(views)
        // runs with LAYOUT and OVERRIDE, but deserialize(views, DRY_RUN) runs with DRY_RUN alone,
        // so existing views are kept in that dry run. Set.copyOf drops duplicates and rejects a
        // null option.
        final Set<DeserializeOption> optionSet = options.length == 0 ? defaultOptions() : Set.copyOf(Arrays.asList(options));
        // A new context per call, so minimal-layout registrations never carry over from an earlier
        // run.
        final DeserializerContext context = new DeserializerContext(new ProgressTickerMultiplexer(tracker), optionSet);
        final ChangeLogDeserializer deserializer = new ChangeLogDeserializer(context, viewContext.getJdbcTemplate());
        tracker.setMaximum(views.size());
        try {
            ViewContexts.applyInTransaction(viewContext, transactionContext -> {
                for (final ViewDescription view : views) {
                    // Checked before each view; the exception leaves the transaction, so nothing
                    // of this run is kept.
                    if (tracker.isCancelled()) {
                        throw new CancellationException();
                    }
                    deserializer.deserialize(view);
                    tracker.increaseValue();
                }
                // Thrown only after every view is processed, so the dry run reports everything
                // before the rollback.
                if (optionSet.contains(StandardDeserializeOption.DRY_RUN)) {
                    throw new DryRunRollback();
                }
                return null;
            });
        } catch (final DryRunRollback rolledBack) {
            context.getProgressTicker().issue("Dry run: nothing stored");
        }
    }

    /** Reads a view description. */
    public static ViewDescription read(final InputStream in) throws JAXBException {
        // A fresh unmarshaller per call, each validating against the shared schema, so a file that
        // breaks the schema fails here with a JAXBException.
        return (ViewDescription) Jaxb.newUnmarshaller().unmarshal(in);
    }

    /** The views of an XML file, or of an archive: those of its view list, else all its XML files. */
    private static List<ViewDescription> read(final Resource resource) throws IOException, JAXBException {
        // A missing file name counts as empty and so is read as a single XML file; lower-casing
        // lets upper-case archive extensions match.
        final String fileName = Objects.toString(resource.getFilename(), "").toLowerCase();
        if (!fileName.endsWith(DEFAULT_ARCHIVE_EXTENSION) && !fileName.endsWith(JAR_ARCHIVE_EXTENSION)) {
            try (InputStream in = resource.getInputStream()) {
                return List.of(read(in));
            }
        }
        final Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(resource.getInputStream())) {
            // Keys drop any folder part, so entries with the same base name collapse into one, the
            // later entry's bytes winning at the first one's position: a/V.xml then b/V.xml leave
            // one key V.xml holding the bytes of b/V.xml.
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName().substring(entry.getName().lastIndexOf('/') + 1), zip.readAllBytes());
            }
        }
        final byte[] viewList = entries.remove(DEFAULT_VIEWLIST_FILENAME);
        // A view list alone decides which entries are read and in which order, so a list naming A
        // and B reads A and B with the XML extension appended and ignores every other entry;
        // without a list every XML entry is read in name order.
        final List<String> entryNames = viewList == null
            ? entries.keySet().stream().filter(name -> name.endsWith(DEFAULT_XML_FILE_EXTENSION)).sorted().toList()
            : ((ViewList) Jaxb.newUnmarshaller().unmarshal(new ByteArrayInputStream(viewList))).getView().stream()
                .map(view -> view + DEFAULT_XML_FILE_EXTENSION).toList();
        final List<ViewDescription> views = new ArrayList<>();
        for (final String entryName : entryNames) {
            final byte[] entry = entries.get(entryName);
            // A listed view without an entry fails the whole resource rather than being skipped.
            if (entry == null) {
                throw new IOException(entryName + " missing in " + resource.getFilename());
            }
            views.add(read(new ByteArrayInputStream(entry)));
        }
        return views;
    }

    /** Ends a dry run by rolling its transaction back. */
    private static final class DryRunRollback extends RuntimeException {
        /**
         * Unchecked, so it can leave the transaction lambda without being declared.
         */
        private static final long serialVersionUID = 1L;
    }

    /** The JAXB context and the schema the change logs are checked against. */
    private static final class Jaxb {
        private static final JAXBContext CONTEXT;
        private static final Schema SCHEMA;
        static {
            try {
                CONTEXT = JAXBContext.newInstance(ObjectFactory.class);
                SCHEMA = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(ViewChangeLogSchema.internal().schema());
            } catch (final JAXBException | SAXException exc) {
                throw new ExceptionInInitializerError(exc);
            }
        }

        static Unmarshaller newUnmarshaller() throws JAXBException {
            final Unmarshaller unmarshaller = CONTEXT.createUnmarshaller();
            unmarshaller.setSchema(SCHEMA);
            return unmarshaller;
        }
    }


    /**
     * Options and progress of one run, and the views deployed with a minimal default layout in it.
     */
    public static final class DeserializerContext {
        private final ProgressTickerMultiplexer progressTicker;
        private final Set<DeserializeOption> options;
        /**
         * Starts empty for every run; set semantics make repeated registration, or removal of an
         * absent name, harmless.
         */
        private final Set<String> minimalDefaultLayoutViews = new HashSet<>();

        DeserializerContext(final ProgressTickerMultiplexer progressTicker, final Set<DeserializeOption> options) {
            this.progressTicker = progressTicker;
            this.options = options;
        }

        public ProgressTickerMultiplexer getProgressTicker() {
            return progressTicker;
        }

        public Set<DeserializeOption> getOptions() {
            return options;
        }

        public boolean isDeployedWithMimimalDefaultLayout(final String viewName) {
            return minimalDefaultLayoutViews.contains(viewName);
        }

        public void registerDeploymentWithMimimalDefaultLayout(final String viewName) {
            minimalDefaultLayoutViews.add(viewName);
        }

        public void deregisterDeploymentWithMimimalDefaultLayout(final String viewName) {
            minimalDefaultLayoutViews.remove(viewName);
        }
    }


    /**
     * Stores view descriptions: a new view, or with OVERRIDE an existing one, gets the described rows;
     * the layouts follow the LAYOUT options, and a view without a default layout gets a minimal one.
     */
    public static final class ChangeLogDeserializer {
        private final DeserializerContext deserializerContext;
        private final JdbcTemplate jdbcTemplate;
        /**
         * Each sub-deserializer is given this object, which offers the run's context and the
         * JdbcTemplate through its getters.
         */
        private final XcnfViewRowsDeserializer rowsDeserializer = new XcnfViewRowsDeserializer(this);
        private final XcnfViewLinkColumnsDeserializer linkColumnsDeserializer = new XcnfViewLinkColumnsJdbcDeserializer(this);
        private final XcnfViewLayoutDeserializer layoutDeserializer = new XcnfViewLayoutJdbcDeserializer(this);

        ChangeLogDeserializer(final DeserializerContext deserializerContext, final JdbcTemplate jdbcTemplate) {
            this.deserializerContext = deserializerContext;
            this.jdbcTemplate = jdbcTemplate;
        }

        public DeserializerContext getDeserializerContext() {
            return deserializerContext;
        }

        JdbcTemplate getJdbcTemplate() {
            return jdbcTemplate;
        }

        void deserialize(final ViewDescription view) {
            final String viewName = view.getViewName();
            final ProgressTickerMultiplexer ticker = deserializerContext.getProgressTicker();
            final boolean exists = jdbcTemplate.queryForObject("select count(*) from XCNF_VIEW where VIEW_NAME=?", Integer.class, viewName) > 0;
            // An existing view without OVERRIDE keeps its rows, but its layouts are still handled
            // below either way.
            if (exists && !deserializerContext.getOptions().contains(StandardDeserializeOption.OVERRIDE)) {
                ticker.issue("View " + viewName + " exists: kept");
            } else {
                // Sums the row counts returned by each sub-deserializer for the report.
                int rows = 0;
                for (final ViewDescription.Rows tableRows : view.getRows()) {
                    rows += rowsDeserializer.deserialize(viewName, tableRows);
                }
                if (view.getLinks() != null) {
                    rows += rowsDeserializer.deserialize(viewName, view.getLinks());
                    // Clearing comes after the link rows and before any link's columns are
                    // written.
                    linkColumnsDeserializer.clear(viewName, view.getLinks());
                    for (final ViewDescription.Links.Link link : view.getLinks().getLink()) {
                        rows += linkColumnsDeserializer.deserialize(viewName, link.getLinkName(), link.getLinkColumns());
                    }
                }
                ticker.issue((exists ? "View " + viewName + " replaced: " : "View " + viewName + " created: ") + rows + " rows");
            }
            final int minimalLayouts = layoutDeserializer.ensureMinimalDefaultLayout(viewName);
            // a described default layout replaces the minimal one
            final int layouts = Math.max(minimalLayouts, layoutDeserializer.deserialize(view.getViewLayouts()));
            // Reports the larger of the two counts: a minimal layout of 1 with 3 described layouts
            // reports 3, a minimal 1 with none described reports 1.
            ticker.issue("View " + viewName + ": " + layouts + " layouts stored");
        }
    }
}
