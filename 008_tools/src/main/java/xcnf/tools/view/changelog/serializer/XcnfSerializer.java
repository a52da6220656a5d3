/*
 * Exports the XCNF metadata of views as one XML change log per view, into a zip file system or a
 * plain directory, optionally followed by a view list file. serialize widens the names to linked
 * detail views unless FLAT is set and sizes the progress tracker. write then loops over the names,
 * checks for cancellation and calls serializeView for each view. serializeView reads the view's
 * rows with JdbcTemplate and writes them either as generic rows with camel-case child elements or
 * as pojos whose annotated fields become attributes and elements. The context's options decide
 * which sections appear.
 */
package xcnf.tools.view.changelog.serializer;

import static xcnf.tools.view.changelog.ViewChangeLogConfiguration.DEFAULT_ARCHIVE_FILENAME;
import static xcnf.tools.view.changelog.ViewChangeLogConfiguration.DEFAULT_VIEWLIST_FILENAME;
import static xcnf.tools.view.changelog.ViewChangeLogConfiguration.DEFAULT_XML_FILE_EXTENSION;

import com.google.common.base.CaseFormat;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSetMetaData;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.FileTools;

/**
 * Writes the XCNF metadata of views as change logs (viewchangelog.xsd): one XML file per view, into
 * a zip archive or a directory, with the list of the views.
 */
public final class XcnfSerializer {

    /** System property: "false" writes the files into a directory instead of a zip archive. */
    private static final String ZIP_SERIALIZATION_PROPERTY = "xcnf.tools.view.changelog.serializer.zip";

    private final XcnfSerializerContext context;
    private final Path path;

    /**
     * @param path the zip file (a directory: views.zip in it) or, without zip serialization, the directory
     */
    public XcnfSerializer(final ViewContext viewContext, final Path path, final ProgressTracker tracker) {
        this.path = path;
        // The default options are put once into an immutable set; Set.of throws on a duplicate or
        // null option.
        final Set<SerializeOption> options = Set.of(XcnfSerializers.getDefaultSerializationOptions());
        context = new XcnfSerializerContext() {
            @Override
            public JdbcTemplate getJdbcTemplate() {
                // The template is fetched from the view context on each call, not captured at
                // construction.
                return viewContext.getJdbcTemplate();
            }

            @Override
            public ProgressTracker getProgressTracker() {
                return tracker;
            }

            @Override
            public Set<SerializeOption> getOptions() {
                return options;
            }
        };
    }

    public static boolean isZipSerialization() {
        // Zip output is the default: only a value other than true, compared ignoring case,
        // switches to directory output, so yes or false both select a directory.
        return Boolean.parseBoolean(System.getProperty(ZIP_SERIALIZATION_PROPERTY, "true"));
    }

    public void serialize(final List<String> viewNames) throws IOException {
        // With FLAT the list is used as given, duplicates included. Otherwise the result has no
        // duplicates and detail views follow the named ones.
        final List<String> names = context.getOptions().contains(StandardSerializeOption.FLAT) ? viewNames : withDetailViews(viewNames);
        // The maximum is the final number of views, so each increaseValue in write advances by one
        // view.
        context.getProgressTracker().setMaximum(names.size());
        context.getProgressTracker().setPercentPainted(true);
        if (isZipSerialization()) {
            // An existing directory gets the archive file name resolved inside it; any other path
            // is taken as the zip file itself. Inside the zip file system every file goes to its
            // root.
            FileTools.writeToNewZipFileSystem(Files.isDirectory(path) ? path.resolve(DEFAULT_ARCHIVE_FILENAME) : path,
                zip -> write(zip.getPath("/"), names));
        } else {
            write(Files.createDirectories(path), names);
        }
    }

    /**
     * Breadth-first walk over XCNF_LINK. A popped view's detail views that exist in XCNF_VIEW and
     * are new to the set go into both the result and the queue, so link cycles end. For example,
     * with A linking to B and C and B linking back to A, [A] yields A, B, C.
     */
    private List<String> withDetailViews(final List<String> viewNames) {
        final Set<String> names = new LinkedHashSet<>(viewNames);
        final Deque<String> open = new ArrayDeque<>(viewNames);
        while (!open.isEmpty()) {
            for (final String detailView : context.getJdbcTemplate().queryForList(
                "select distinct l.DETAIL_VIEW from XCNF_LINK l join XCNF_VIEW v on v.VIEW_NAME=l.DETAIL_VIEW where l.MASTER_VIEW=?",
                String.class, open.pop())) {
                if (names.add(detailView)) {
                    open.add(detailView);
                }
            }
        }
        // An immutable copy that keeps the order of discovery.
        return List.copyOf(names);
    }

    private void write(final Path directory, final List<String> names) throws IOException {
        for (final String name : names) {
            // Cancellation is checked only before each view, so a view being written is finished
            // first.
            if (context.getProgressTracker().isCancelled()) {
                throw new CancellationException();
            }
            context.getProgressTracker().info("Export " + name);
            // Each view gets its own file named after the view plus the XML extension; an existing
            // file of that name is overwritten. serializeView only flushes, so this try closes the
            // stream.
            try (OutputStream out = Files.newOutputStream(directory.resolve(name + DEFAULT_XML_FILE_EXTENSION))) {
                serializeView(context, name, out);
            }
            context.getProgressTracker().increaseValue();
        }
        // The list is written after every view file and names all views in the same order, detail
        // views included.
        if (context.getOptions().contains(IncludeSerializeOption.LIST)) {
            try (OutputStream out = Files.newOutputStream(directory.resolve(DEFAULT_VIEWLIST_FILENAME))) {
                final XMLStreamWriter xml = XcnfSerializers.newPrettyXmlStreamWriter(out);
                xml.writeStartDocument("UTF-8", "1.0");
                xml.writeStartElement("viewList");
                for (final String name : names) {
                    element(xml, "view", name, false);
                }
                xml.writeEndElement();
                xml.writeEndDocument();
                // Closing the writer does not close the underlying stream; the try statement does
                // that.
                xml.close();
            } catch (final XMLStreamException exc) {
                throw new IOException(exc);
            }
        }
    }

    /**
     * Writes the change log of one view with the options of the context.
     */
    public static void serializeView(final XcnfSerializerContext context, final String viewName, final OutputStream out)
        throws IOException {
        // The section order is fixed: view definition tables, then parameters, then links, then
        // layouts. An unknown view name gives empty sections, not an error.
        final Set<SerializeOption> options = context.getOptions();
        final JdbcTemplate jdbc = context.getJdbcTemplate();
        try {
            final XMLStreamWriter xml = XcnfSerializers.newPrettyXmlStreamWriter(out);
            xml.writeStartDocument("UTF-8", "1.0");
            xml.writeStartElement("viewDescription");
            xml.writeAttribute("viewName", viewName);
            if (options.contains(StandardSerializeOption.VIEW)) {
                rows(xml, "XCNF_VIEW", rowsOf(jdbc, "select * from XCNF_VIEW where VIEW_NAME=?", viewName));
                // The order by clauses make repeated exports of unchanged data produce identical
                // text.
                rows(xml, "XCNF_COLUMN", rowsOf(jdbc, "select * from XCNF_COLUMN where VIEW_NAME=? order by RS_INDEX,COLUMN_NAME", viewName));
                // Column capabilities are written only when both VIEW and PIVOT are set.
                if (options.contains(StandardSerializeOption.PIVOT)) {
                    rows(xml, "XCNF_COLUMN_CAP",
                        rowsOf(jdbc, "select * from XCNF_COLUMN_CAP where VIEW_NAME=? order by COLUMN_NAME,PROFILE_NR", viewName));
                }
                rows(xml, "XCNF_TABLE", rowsOf(jdbc, "select * from XCNF_TABLE where VIEW_NAME=? order by TABLE_SYN", viewName));
                pojos(xml, "XCNF_KEY", jdbc.query(XcnfViewKeyPojo.QUERY_XCNF_VIEW_KEY_BY_NAME,
                    new BeanPropertyRowMapper<>(XcnfViewKeyPojo.class), viewName));
                pojos(xml, "XCNF_KEYLIST", jdbc.query(XcnfViewKeylistPojo.QUERY_XCNF_VIEW_KEYLIST_BY_NAME,
                    new BeanPropertyRowMapper<>(XcnfViewKeylistPojo.class), viewName));
                pojos(xml, "XCNF_VIEW_CAP", jdbc.query(XcnfViewCapabilityPojo.QUERY_XCNF_VIEW_CAPABILITY_BY_NAME,
                    new BeanPropertyRowMapper<>(XcnfViewCapabilityPojo.class), viewName));
                rows(xml, "XCNF_PROPERTY", rowsOf(jdbc, "select * from XCNF_PROPERTY where VIEW_NAME=? order by TYPE", viewName));
            }
            if (options.contains(StandardSerializeOption.PARAMETER)) {
                // The ANY option only widens the profile filter. Without it only profile 0 is
                // read, and it does nothing unless PARAMETER is set.
                rows(xml, "XCNF_PARAMETER", rowsOf(jdbc, "select * from XCNF_PARAMETER where VIEW_NAME=?"
                    + (options.contains(ParameterSerializeOption.ANY) ? "" : " and PROFILE_NR=0") + " order by PROFILE_NR,PARAM_NAME", viewName));
            }
            if (options.contains(StandardSerializeOption.VIEW)) {
                // Links belong to VIEW but come after the parameters, so they close the definition
                // sections.
                links(xml, jdbc, viewName);
            }
            if (options.contains(StandardSerializeOption.LAYOUT)) {
                // The selected columns leave out VIEW_NAME, which goes on the viewLayouts element
                // instead. The profile filter works as for parameters.
                final List<Map<String, String>> layouts = rowsOf(jdbc, "select PROFILE_NR,CONTEXT,EXPERT_LEVEL,USR_ORDER,HORIZONTAL_SPLIT,"
                    + "X_WIDTH,Y_TOP,Y_BOTTOM,X_POS,Y_POS,BUTTONS,COLUMN_LAYOUT,EXPORT_LAYOUT,SORT_LAYOUT,FILTER_LAYOUT,SCROLLABLE "
                    + "from XCNF_VIEW_LAYOUT where VIEW_NAME=?" + (options.contains(LayoutSerializeOption.ANY) ? "" : " and PROFILE_NR=0")
                    + " order by PROFILE_NR,CONTEXT", viewName);
                // the schema wants at least one layout
                if (!layouts.isEmpty()) {
                    xml.writeStartElement("viewLayouts");
                    xml.writeAttribute("viewName", viewName);
                    writeRows(xml, "layout", layouts);
                    xml.writeEndElement();
                }
            }
            xml.writeEndElement();
            xml.writeEndDocument();
            // Only flushed, so the caller's stream stays open for the caller to close.
            xml.flush();
        } catch (final XMLStreamException exc) {
            // XML failures surface as IOException, the only checked exception this method
            // declares.
            throw new IOException(exc);
        }
    }

    /**
     * Each link element stays open from startPojo until after its linkColumns element. linkColumns
     * holds one element per column, queried by view name and link name. No links still writes an
     * empty links element.
     */
    private static void links(final XMLStreamWriter xml, final JdbcTemplate jdbc, final String viewName) throws XMLStreamException {
        xml.writeStartElement("links");
        for (final XcnfViewLinkPojo link : jdbc.query(XcnfViewLinkPojo.QUERY_XCNF_VIEW_LINK_BY_NAME,
            new BeanPropertyRowMapper<>(XcnfViewLinkPojo.class), viewName)) {
            startPojo(xml, link);
            xml.writeStartElement("linkColumns");
            for (final XcnfViewLinkColumnPojo linkColumn : jdbc.query(XcnfViewLinkColumnPojo.QUERY_XCNF_VIEW_LINK_COLUMN_BY_NAMES,
                new BeanPropertyRowMapper<>(XcnfViewLinkColumnPojo.class), viewName, link.getLinkName())) {
                startPojo(xml, linkColumn);
                xml.writeEndElement();
            }
            xml.writeEndElement();
            xml.writeEndElement();
        }
        xml.writeEndElement();
    }

    /** The rows with their columns by label, as text. */
    private static List<Map<String, String>> rowsOf(final JdbcTemplate jdbc, final String sql, final Object... args) {
        // Every column is read as text through getString and keyed by its upper-cased label, in
        // select order. SQL nulls stay null, and writeRows drops them.
        return jdbc.query(sql, (resultSet, rowNum) -> {
            final ResultSetMetaData metaData = resultSet.getMetaData();
            final Map<String, String> row = new LinkedHashMap<>();
            for (int column = 1; column <= metaData.getColumnCount(); column++) {
                row.put(metaData.getColumnLabel(column).toUpperCase(), resultSet.getString(column));
            }
            return row;
        }, args);
    }

    private static void rows(final XMLStreamWriter xml, final String table, final List<Map<String, String>> rows) throws XMLStreamException {
        xml.writeStartElement("rows");
        xml.writeAttribute("table", table);
        writeRows(xml, "row", rows);
        xml.writeEndElement();
    }

    /** Each row as element, its non-null columns but VIEW_NAME as child elements named in camel case. */
    private static void writeRows(final XMLStreamWriter xml, final String elementName, final List<Map<String, String>> rows)
        throws XMLStreamException {
        for (final Map<String, String> row : rows) {
            xml.writeStartElement(elementName);
            for (final Map.Entry<String, String> column : row.entrySet()) {
                if (column.getValue() != null && !"VIEW_NAME".equals(column.getKey())) {
                    // For example, column PROFILE_NR with value 3 becomes a profileNr element with
                    // text 3. An empty string still gives an empty element.
                    element(xml, CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, column.getKey()), column.getValue(), false);
                }
            }
            xml.writeEndElement();
        }
    }

    private static void pojos(final XMLStreamWriter xml, final String table, final List<? extends XcnfPojo> pojos) throws XMLStreamException {
        xml.writeStartElement("rows");
        xml.writeAttribute("table", table);
        for (final XcnfPojo pojo : pojos) {
            // startPojo leaves the element open, so it is closed here.
            startPojo(xml, pojo);
            xml.writeEndElement();
        }
        xml.writeEndElement();
    }

    /** Starts the element of the pojo and writes its attributes and elements. */
    private static void startPojo(final XMLStreamWriter xml, final XcnfPojo pojo) throws XMLStreamException {
        // Attributes come in a first pass, before any child element, because StAX accepts
        // attributes only right after a start tag. Only the pojo class's own declared fields are
        // read, not those of superclasses.
        xml.writeStartElement(pojo.getElementName());
        final Field[] fields = pojo.getClass().getDeclaredFields();
        for (final Field field : fields) {
            final XmlAttribute attribute = field.getAnnotation(XmlAttribute.class);
            final Object value = attribute == null ? null : valueOf(field, pojo);
            if (value != null) {
                // An annotation with an empty name falls back to the field name.
                xml.writeAttribute(attribute.name().isEmpty() ? field.getName() : attribute.name(), value.toString());
            } else if (attribute != null && attribute.required()) {
                throw new IllegalStateException(field.getName() + " missing in " + pojo);
            }
        }
        for (final Field field : fields) {
            final XmlElement element = field.getAnnotation(XmlElement.class);
            final Object value = element == null ? null : valueOf(field, pojo);
            if (value != null) {
                // A null element field is skipped, while a required attribute field that is null
                // throws.
                element(xml, field.getName(), value.toString(), element.cdata());
            }
        }
    }

    private static Object valueOf(final Field field, final Object pojo) {
        try {
            field.setAccessible(true);
            return field.get(pojo);
        } catch (final IllegalAccessException exc) {
            throw new IllegalStateException(exc);
        }
    }

    private static void element(final XMLStreamWriter xml, final String name, final String text, final boolean cdata)
        throws XMLStreamException {
        xml.writeStartElement(name);
        if (cdata) {
            // Text holding ]]> is split across two CDATA sections so that the first does not end
            // early. For example, a]]>b becomes a section with a]] followed by one with >b, which
            // read back as a]]>b.
            xml.writeCData(text.replace("]]>", "]]]]><![CDATA[>"));
        } else {
            xml.writeCharacters(text);
        }
        xml.writeEndElement();
    }
}
