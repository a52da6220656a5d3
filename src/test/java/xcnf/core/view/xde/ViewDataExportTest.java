/*
 * Tests the round trip from view data to XML files and back into the tables. SITE is exported with
 * the SAMPLE rows linked to it, then imported over unchanged rows and into emptied tables. Each
 * test compares the joined rows with those from before. A filler built with true leaves the linked
 * samples for a later import, and a zip of separately exported views is read back as a whole.
 */
package xcnf.core.view.xde;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.context.ViewContext;
import xcnf.core.util.FileTools;
import xcnf.core.view.TestViews;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.core.view.xde.export.ViewDataExport;
import xcnf.core.view.xde.imports.ViewDataImport;
import xcnf.core.view.xde.imports.ViewDataImports;
import xcnf.core.view.xde.imports.ViewModelFiller;

/** View data to XML and back: SITE with its linked SAMPLE rows, and a single view through an XDE zip. */
class ViewDataExportTest {
    /**
     * Holds the exported files, and in the last test the zip.
     */
    @TempDir
    Path dir;
    private ViewContext context;
    private JdbcTemplate jdbc;
    /**
     * Per-test state: with JUnit's default of one instance per test, the SAMPLE link is added once
     * to each fresh config.
     */
    private final ExportConfig config = new ExportConfig("SITE");

    @BeforeEach
    void open() throws Exception {
        context = TestViews.open();
        jdbc = context.getJdbcTemplate();
        config.addLinks(new ExportConfig("SAMPLE"));
    }

    /**
     * One string per site and sample, joined by the left join; a site without samples ends after
     * the slash, as "2Quelle B4/" shows.
     */
    private List<String> rows() {
        return jdbc.queryForList("select s.ID || s.LANGNAME || s.MESSWERTTYP_NR || '/' || p.SID || p.SITE_ID || p.VALUE_CM || p.TAKEN"
                + " from T_SITE s left join T_SAMPLE p on p.SITE_ID = s.ID order by s.ID, p.SID", String.class);
    }

    /**
     * Samples are deleted before the sites they point to through SITE_ID.
     */
    private void deleteAll() {
        jdbc.update("delete from T_SAMPLE");
        jdbc.update("delete from T_SITE");
    }

    @Test
    void exportsMasterWithLinkedDetailsAndImportsThemBack() throws Exception {
        final List<String> before = rows();
        // Null rows export every SITE row, with the samples through the config's link.
        ViewDataExport.export(ViewModelGenerators.generateViewModel(context, "SITE"), null, config, dir);
        // rows found by their keys are updated, none added
        jdbc.update("update T_SITE set LANGNAME = 'x' where ID = 1");
        new ViewDataImport(new ViewModelFiller(context)).read(dir, "SITE");
        assertEquals(before, rows());
        // into empty tables, the detail file read along the link; the null TAKEN beats the generator
        deleteAll();
        new ViewDataImport(new ViewModelFiller(context)).read(dir, "SITE");
        assertEquals(before, rows());
    }

    @Test
    void exportsTheDetailsOfTheChosenMasterRowsAndDefersLinks() throws Exception {
        // Only model row 1, Quelle B with ID 2, is exported, together with its samples.
        ViewDataExport.export(ViewModelGenerators.generateViewModel(context, "SITE"), new int[] {1}, config, dir);
        deleteAll();
        // The filler built with true imports the site but not its sample. A second import with the
        // plain filler adds the sample to the existing site.
        new ViewDataImport(new ViewModelFiller(context, true)).read(dir, "SITE");
        assertEquals(List.of("2Quelle B4/"), rows());
        new ViewDataImport(new ViewModelFiller(context)).read(dir, "SITE");
        assertEquals(List.of("2Quelle B4/2027"), rows());
    }

    @Test
    void importsTheViewsOfAnXdeZip() throws Exception {
        final List<String> before = rows();
        final Path zip = dir.resolve("views.xde");
        // Each view is exported on its own into the viewDataExport folder of a new zip, and
        // importing the zip restores both tables in full.
        FileTools.writeToNewZipFileSystem(zip, zipFS -> {
            final Path out = Files.createDirectories(zipFS.getPath("/", "viewDataExport"));
            ViewDataExport.export(ViewModelGenerators.generateViewModel(context, "SITE"), out);
            ViewDataExport.export(ViewModelGenerators.generateViewModel(context, "SAMPLE"), out);
        });
        deleteAll();
        ViewDataImports.xdeImportFromZip(zip, new ViewDataImport(new ViewModelFiller(context, true)));
        assertEquals(before, rows());
    }
}
