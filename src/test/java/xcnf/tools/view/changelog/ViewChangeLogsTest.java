/*
 * Writes views' metadata rows to change logs and reads them back, against an in-memory H2 database
 * built with the XCNF schema and test views. The snapshot reads the rows of the listed tables in a
 * fixed order, so the state before and after a round trip can be compared as one string. The tests
 * serialize with XcnfSerializer, empty the tables, deserialize with XcnfDeserializer under various
 * options, and compare snapshots again.
 */
package xcnf.tools.view.changelog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

import xcnf.auth.Credentials;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.tools.view.changelog.deserializer.DeserializeOption;
import xcnf.tools.view.changelog.deserializer.StandardDeserializeOption;
import xcnf.tools.view.changelog.deserializer.XcnfDeserializer;
import xcnf.tools.view.changelog.serializer.XcnfSerializer;

/** Views' metadata to change logs (zip, XML files) and back, on an in-memory H2 with the XCNF schema. */
class ViewChangeLogsTest {
    /**
     * The Oracle mode and high null ordering are H2 settings; DB_CLOSE_DELAY=-1 keeps the
     * in-memory database alive while no connection is open.
     */
    private static final String URL = "jdbc:h2:mem:changelog;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1";
    /**
     * These are the tables whose rows make up a view's metadata, both for snapshots and for
     * deletion.
     */
    private static final List<String> TABLES = List.of("XCNF_VIEW", "XCNF_COLUMN", "XCNF_COLUMN_CAP", "XCNF_TABLE", "XCNF_KEY",
        "XCNF_KEYLIST", "XCNF_LINK", "XCNF_LINK_COLUMN", "XCNF_VIEW_CAP", "XCNF_VIEW_LAYOUT", "XCNF_PROPERTY", "XCNF_PARAMETER");
    private static ViewContext context;

    @BeforeAll
    static void connect() throws Exception {
        // The URL is set as a system property before connecting, so that the data source connects
        // to this database.
        System.setProperty(XCNFDataSource.JDBC_URL_PROPERTY, URL);
        context = new ViewContext(XCNFDataSource.connect(Credentials.of("sa", "")), Map.of());
    }

    @BeforeEach
    void createViews() {
        // Everything is dropped, then the schema is created and the test views are loaded, so that
        // each test starts from the same rows; the views script needs the schema first.
        context.getJdbcTemplate().execute("drop all objects");
        context.getJdbcTemplate().execute("runscript from 'classpath:xcnf/core/xcnf_schema.sql'");
        context.getJdbcTemplate().execute("runscript from 'classpath:xcnf/tools/view/changelog/views.sql'");
    }

    /** The rows of the view (without its name), or of all views. */
    private static String snapshot(final String view) {
        final StringBuilder rows = new StringBuilder();
        for (final String table : TABLES) {
            // The link tables name their view in MASTER_VIEW; all the other tables name it in
            // VIEW_NAME.
            final String viewColumn = table.startsWith("XCNF_LINK") ? "MASTER_VIEW" : "VIEW_NAME";
            // Ordering by the first two columns makes the text deterministic, so that snapshots
            // can be compared with equals.
            for (final Map<String, Object> row : context.getJdbcTemplate().queryForList("select * from " + table
                + (view == null ? "" : " where " + viewColumn + "='" + view + "'") + " order by 1,2")) {
                // For one view, the column holding the view's name is dropped, so that a copy
                // under another name gives the same text; for all views, the rows stay whole.
                row.remove(view == null ? "" : viewColumn);
                rows.append(table).append(row).append('\n');
            }
        }
        return rows.toString();
    }

    private static void deleteViews() {
        // Rows are deleted from every table in TABLES, leaving the schema in place so that
        // deserializing can refill it.
        TABLES.forEach(table -> context.getJdbcTemplate().update("delete from " + table));
    }

    private static void deserialize(final ProgressTracker tracker, final Path file, final DeserializeOption... options) throws Exception {
        // No second argument is given, and the options are passed straight through; with no
        // options given, the deserializer chooses its own behaviour.
        new XcnfDeserializer(context, tracker).deserialize(new Resource[] {new FileSystemResource(file)}, null, options);
    }

    @Test
    void viewsComeBackFromZipAndFromXmlFiles(@TempDir final Path directory) throws Exception {
        final String views = snapshot(null);
        final Path zip = directory.resolve("V.zip");
        new XcnfSerializer(context, zip, ProgressTracker.idle()).serialize(List.of("V"));
        try (FileSystem archive = FileSystems.newFileSystem(zip)) {
            // Serializing V alone also writes D, listed after V in the zip's view list.
            assertTrue(Files.readString(archive.getPath(".viewlist.xml")).contains("<view>V</view>\n  <view>D</view>"));
        }
        deleteViews();
        deserialize(ProgressTracker.idle(), zip);
        // After deleting and reading the zip back, every table is identical to the state before.
        assertEquals(views, snapshot(null));

        // With this property set to false, the serializer writes separate XML files into a
        // directory instead of a zip. The finally block clears the property so that other tests
        // get the zip again.
        System.setProperty("xcnf.tools.view.changelog.serializer.zip", "false");
        try {
            new XcnfSerializer(context, directory.resolve("xml"), ProgressTracker.idle()).serialize(List.of("V"));
        } finally {
            System.clearProperty("xcnf.tools.view.changelog.serializer.zip");
        }
        deleteViews();
        deserialize(ProgressTracker.idle(), directory.resolve("xml/V.xml"));
        // Each view's XML file is read on its own; both are needed to restore the full snapshot.
        deserialize(ProgressTracker.idle(), directory.resolve("xml/D.xml"));
        assertEquals(views, snapshot(null));
    }

    @Test
    void dryRunStoresNothingAndOnlyOverrideReplacesAView(@TempDir final Path directory) throws Exception {
        final String views = snapshot(null);
        final Path zip = directory.resolve("views.zip");
        new XcnfSerializer(context, zip, ProgressTracker.idle()).serialize(List.of("V"));
        deleteViews();
        final List<String> messages = new ArrayList<>();
        // A proxy stands in for the tracker and records the text of each info call. It answers
        // false to methods returning boolean and null to all others.
        final ProgressTracker tracker = (ProgressTracker) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {ProgressTracker.class}, (proxy, method, args) -> {
                if (method.getName().equals("info")) {
                    messages.add((String) args[0]);
                }
                return method.getReturnType() == boolean.class ? false : null;
            });
        // The default option set is extended with DRY_RUN, so the only difference from a normal
        // import is the dry run.
        final Set<DeserializeOption> dryRun = XcnfDeserializer.defaultOptions();
        dryRun.add(StandardDeserializeOption.DRY_RUN);
        deserialize(tracker, zip, dryRun.toArray(DeserializeOption[]::new));
        // The dry run writes no rows, yet it still reports what it would create.
        assertEquals("", snapshot(null));
        assertTrue(messages.contains("View V created: 12 rows"), messages::toString);

        deserialize(ProgressTracker.idle(), zip);
        context.getJdbcTemplate().update("update XCNF_VIEW set VIEW_TITLE='changed' where VIEW_NAME='V'");
        // With only the LAYOUT option, the existing view's title is not replaced.
        deserialize(ProgressTracker.idle(), zip, StandardDeserializeOption.LAYOUT);
        assertEquals("changed", context.getJdbcTemplate().queryForObject("select VIEW_TITLE from XCNF_VIEW where VIEW_NAME='V'", String.class));
        // Deserializing again with the default options restores the view, including its title.
        deserialize(ProgressTracker.idle(), zip);
        assertEquals(views, snapshot(null));
    }

    @Test
    void duplicateCopiesTheViewButItsKeylists() throws Exception {
        // The duplication runs inside a transaction given by ViewContexts; the null return value
        // is not used.
        ViewContexts.applyInTransaction(context, viewContext -> {
            ViewChangeLogs.duplicateViewInTransaction(viewContext, "V", "V_KOPIE");
            return null;
        });
        // The copy's rows equal the original's except for its keylist rows, which are removed from
        // the original's snapshot before comparing.
        assertEquals(snapshot("V").replaceAll("XCNF_KEYLIST.*\n", ""), snapshot("V_KOPIE"));
    }
}
