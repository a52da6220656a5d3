/*
 * Runs the packaged H2 database through one long test. It checks the build date before and after
 * unpacking into a temporary directory, logs in against the unpacked file and seeds one row per
 * master table. It then opens every configured view and follows each of its links, resolves every
 * key list, and exports each transfer category to a file. It reads one file back, saves a new
 * site, cleans all categories and imports the parameter file again. The steps must stay in this
 * order: the seeded rows feed the link details, and the PARAM file exported in the category loop
 * is the one later checked, read and imported into tables the cleaning has just emptied.
 */
package de.priletia.uis.seldator.h2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

import de.priletia.uis.gwdb.xcnfext.editor.EditorSQL;
import de.priletia.uis.gwdb.xcnfext.editor.EditorTransfer;
import de.priletia.uis.gwdb.xcnfext.editor.EditorXDEImporter;
import de.priletia.uis.gwdb.xcnfext.editor.GwMstModel;
import de.priletia.uis.gwdb.xcnfext.editor.XDEColumnValuesHandler;
import de.priletia.uis.gwdb.xcnfext.editor.XDEExportConfig;
import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFProperties;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * The packaged database as SELDATOR prepares and opens it: every view of the editor with its links, the export
 * tree of each category (a parameter list file read and imported again), a new site, the tables cleaned before an
 * import.
 */
class H2DatabaseResourcesTest {
    /** A row in each master view, so that every link is followed. */
    private static final String ROWS = "insert into GW_MESSORT (MO_NR) values (1); insert into GW_AUFSCHLUSS (AU_NR) values (2);"
            + "insert into GW_ZUORD_MESSORT_AUFSCHLUSS values (1, 2); insert into GW_MESSPUNKT (MP_NR, MO_NR) values (3, 1);"
            + "insert into GW_PROBENAHMESTELLE (MO_NR) values (1); insert into GW_DOKUMENT values (4, 'Plan', '/tmp/plan.pdf');"
            + "insert into GW_ZUORD_DOK_MO values (1, 4); insert into GW_ZUORD_DOK_AU values (2, 4);"
            + "insert into GW_ZUORD_DOK_MP values (3, 4); insert into GW_ZUORD_DOK_PN values (1, 4);"
            + "insert into GW_PROBENAHME (ANALYSEN_ID, MO_NR) values (5, 1); insert into GW_MESSREIHENKOPF values (6, 1, 330, 2);"
            + "insert into GW_PARAMETERLISTE values (7, 'Grundprogramm');"
            + "insert into GW_ZUORD_PL_PARAMETER (PARLISTE_NR, PARAMETER_NR) values (7, 4);"
            + "insert into GW_AUFTRAG (AUFTRAG_NR, MO_NR, PARLISTE_NR) values (8, 1, 7);"
            + "insert into GW_PARAMLISTE_EDITOR values (9, 'Eigene Liste');"
            + "insert into GW_ZUORD_PL_PARAM_EDITOR (PARLISTE_NR, PARAMETER_NR) values (9, 4)";

    @Test
    void unpacksLogsInLoadsEveryViewExportsEveryCategoryAndSavesANewSite(@TempDir final Path runDir) throws Exception {
        // The packaged resources must carry a build date; the empty run directory fails the check
        // until unpackToDir has copied the database and its stamp there.
        assertTrue(H2DatabaseResources.getBuilddate().isPresent());
        assertFalse(H2DatabaseResources.checkBuilddates(runDir));
        H2DatabaseResources.unpackToDir(runDir);
        assertTrue(H2DatabaseResources.checkBuilddates(runDir));

        // The @DBDIR@ placeholder becomes the canonical path of runDir, so the URL names the
        // seldator database that was just unpacked; it is set before doLogin.
        System.setProperty("xcnf.jdbc.url", "jdbc:h2:@DBDIR@/seldator;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH"
                .replace("@DBDIR@", runDir.toFile().getCanonicalPath()));
        final ViewContext context = XLogin.doLogin(0, "seldator", "seldator");
        final XCNFProperties properties = context.getInstance(XCNFProperties.class);
        // The three filter properties are set to the SQL condition (1=1), which is true for every
        // row.
        properties.setProperty("dstid", "-1");
        for (final String name : new String[] {"gwdb.mst_freigegeben", "gwdb.bdo_freigegeben", "gwdb.dep_freigegeben"}) {
            properties.setProperty(name, "(1=1)");
        }
        final JdbcTemplate jdbc = context.getJdbcTemplate();
        // Each statement of ROWS runs on its own, so no literal in ROWS may contain a semicolon.
        for (final String insert : ROWS.split(";")) {
            jdbc.update(insert);
        }

        int details = 0;
        for (final String view : jdbc.queryForList("select VIEW_NAME from XCNF_VIEW order by VIEW_NAME", String.class)) {
            final ViewModel master = ViewModelGenerators.generateViewModel(context, view);
            for (final String link : jdbc.queryForList("select LINK_NAME from XCNF_LINK where MASTER_VIEW=?", String.class,
                    view)) {
                // The master must have rows only when the view has links; the view name is the
                // failure message.
                assertTrue(master.getRowCount() > 0, view);
                final ViewModel detail = ViewModelGenerators.generateViewModel(context, master, link);
                // Ties the detail to the first master row before refresh loads its rows.
                detail.setMasterRows(0);
                detail.refresh();
                details += detail.getRowCount();
            }
        }
        // Sum of the detail rows over every link of every view, reached only because ROWS puts a
        // row behind each link.
        assertTrue(details >= 30, "rows of the link details: " + details);
        // For each key list, the key column of the first row of its view must resolve to a
        // non-null entry; the failure message shows the whole key list row.
        for (final Map<String, Object> keylist : jdbc.queryForList("select SL_NAME, VIEW_NAME, KEY_COLUMN from XCNF_KEYLIST")) {
            final ViewModel rows = ViewModelGenerators.generateViewModel(context, (String) keylist.get("VIEW_NAME"));
            assertNotNull(ViewContexts.getKeylist(context, (String) keylist.get("SL_NAME"))
                    .getValue(ViewModels.getValueAt(rows, 0, (String) keylist.get("KEY_COLUMN"))), keylist.toString());
        }

        for (final EditorTransfer.Category category : EditorTransfer.Category.values()) {
            // KEYS has no export here, but cleanData later runs on every category, KEYS included.
            if (category != EditorTransfer.Category.KEYS) {
                final EditorTransfer transfer = EditorTransfer.fromEditor();
                final XDEExportConfig config = transfer.createExportConfig(category);
                transfer.exportFile(runDir.resolve(category + ".xde").toFile(),
                        ViewModelGenerators.generateViewModel(context, config.getConfig().getName()), config);
                // orElseThrow fails the test for any exported category that has no display view.
                assertNotNull(ViewModelGenerators.generateViewModel(context, category.getDisplayViewName().orElseThrow()));
            }
        }
        // This is the PARAM file that the loop above has just written.
        final File param = runDir.resolve(EditorTransfer.Category.PARAM + ".xde").toFile();
        final EditorTransfer transfer = EditorTransfer.fromEditor();
        assertEquals(EditorTransfer.Category.PARAM, transfer.checkFile(param));
        final List<Long> lists = new ArrayList<>();
        // Only the assignment view gets a collector; other views get null. Since
        // GW_ZUORD_PL_PARAM_EDITOR holds just the row (9, 4), the only list number collected is 9.
        transfer.readFile(param, view -> view.equals("EXP_GW_ZUORD_PL_PARAM_EDITOR")
                ? XDEColumnValuesHandler.createLongIDCollector("PARLISTE_NR", lists) : null);
        assertEquals(List.of(9L), lists);
        // Generated deletes for the orders of site 1 and for the parameters of list 7 must run
        // against the seeded rows without failing.
        jdbc.update(EditorSQL.sqlDeleteAuftraegeForMessorte(List.of(1L)));
        jdbc.update(EditorSQL.sqlDeleteParameterForAuftragParamlisten(List.of(7L)));

        // The overall site view wraps a GwMstModel, which handles the save below.
        final ViewModel sites = ViewModelGenerators.generateViewModel(context, "GW_MST_GESAMT");
        assertInstanceOf(GwMstModel.class, ViewModels.getInnermostViewModel(sites));
        final int row = sites.insertRow();
        ViewModels.setValueAt(sites, "Brunnen Neu", row, "LANGNAME");
        ViewModels.setValueAt(sites, 1, row, "MO_TOPOLOGIE_NR");
        ViewModels.setValueAt(sites, 100.0, row, "RECHTSWERT");
        ViewModels.setValueAt(sites, 5400000.0, row, "HOCHWERT");
        // With RECHTSWERT 100 and HOCHWERT 5400000 the save fails with an IOException whose
        // message names the coordinates; with RECHTSWERT 460000 the same row saves.
        assertTrue(assertThrows(IOException.class, () -> sites.save(true)).getMessage().contains("Koordinaten"));
        ViewModels.setValueAt(sites, 460000.0, row, "RECHTSWERT");
        sites.save(true);
        final Map<String, Object> saved = jdbc.queryForMap(
                "select MO_NR, MO_TOPOLOGIE_NR from GW_MESSORT where LANGNAME='Brunnen Neu'");
        // The new site gets a negative MO_NR, unlike the seeded site 1.
        assertTrue(((Number) saved.get("MO_NR")).longValue() < 0, saved.toString());
        final int column = sites.findColumn("MO_TOPOLOGIE_NR");
        // The column description turns topology number 1 into the text Standard.
        assertEquals("Standard", sites.getColumnDesc(column).getText(saved.get("MO_TOPOLOGIE_NR")));
        for (final EditorTransfer.Category category : EditorTransfer.Category.values()) {
            EditorTransfer.fromEditor().cleanData(context, category);
        }
        // After cleaning, both the site table and the editor list assignments are empty.
        assertEquals(0, jdbc.queryForObject("select count(*) from GW_MESSORT", Integer.class));
        assertEquals(0, jdbc.queryForObject("select count(*) from GW_ZUORD_PL_PARAM_EDITOR", Integer.class));
        // The importer is optimized for empty data, which holds here because every category has
        // just been cleaned.
        transfer.setXDEImporter(new EditorXDEImporter(context).optimizeForEmptyData(true));
        assertEquals(EditorTransfer.Category.PARAM, transfer.importFile(context, param));
        // The string concatenation of list 9, name Eigene Liste and parameter 4 gives 9Eigene
        // Liste4, so the one list and its one parameter are back.
        assertEquals(List.of("9Eigene Liste4"), jdbc.queryForList("select l.PARLISTE_NR || l.NAME || z.PARAMETER_NR"
                + " from GW_PARAMLISTE_EDITOR l join GW_ZUORD_PL_PARAM_EDITOR z on z.PARLISTE_NR = l.PARLISTE_NR", String.class));
        // Only the two export views of the editor parameter lists were imported from the file.
        assertEquals(Set.of("EXP_GW_PARAMLISTE_EDITOR", "EXP_GW_ZUORD_PL_PARAM_EDITOR"), transfer.getImportedViewNames());
        context.destroy();
    }
}
