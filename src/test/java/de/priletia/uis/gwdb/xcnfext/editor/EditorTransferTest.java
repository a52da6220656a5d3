package de.priletia.uis.gwdb.xcnfext.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.priletia.uis.gwdb.xcnfext.editor.EditorTransfer.Category;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.context.ViewContext;
import xcnf.core.view.TestViews;
import xcnf.core.view.generator.ViewModelGenerators;

/** EditorTransfer: a category's .xde file written, checked, cleaned and imported; key lists exported and imported. */
class EditorTransferTest {
    @TempDir
    Path dir;
    private ViewContext context;
    private JdbcTemplate jdbc;

    @BeforeEach
    void open() throws Exception {
        context = TestViews.open();
        jdbc = context.getJdbcTemplate();
        jdbc.execute("runscript from 'classpath:de/priletia/uis/gwdb/xcnfext/editor/EditorTransfer.sql'");
    }

    private List<String> paramRows() {
        return jdbc.queryForList("select l.PARLISTE_NR || l.NAME || z.PARAMETER_NR from GW_PARAMLISTE_EDITOR l"
                + " left join GW_ZUORD_PL_PARAM_EDITOR z on z.PARLISTE_NR = l.PARLISTE_NR order by 1", String.class);
    }

    @Test
    void writesChecksCleansAndImportsACategory() throws Exception {
        final List<String> before = paramRows();
        final File file = dir.resolve("param.xde").toFile();
        final EditorTransfer transfer = EditorTransfer.fromEditor();
        final XDEExportConfig config = transfer.createExportConfig(Category.PARAM);
        final Properties props = EditorTransferProperties.createProperties();
        final Date built = new SimpleDateFormat("dd.MM.yyyy HH:mm").parse("01.02.2024 10:30");
        EditorTransferProperties.setDBBuilddate(props, built);
        config.setProperties(props);
        transfer.exportFile(file, ViewModelGenerators.generateViewModel(context, config.getConfig().getName()), config);

        assertEquals(Category.PARAM, transfer.checkFile(file));
        assertEquals(Optional.of(built), EditorTransferProperties.getDBBuilddate(EditorTransferProperties.checkFile(file)));
        final List<Long> lists = new ArrayList<>();
        transfer.readFile(file, view -> view.equals("EXP_GW_ZUORD_PL_PARAM_EDITOR")
                ? XDEColumnValuesHandler.createLongIDCollector("PARLISTE_NR", lists) : null);
        assertEquals(List.of(1L, 1L, 2L), lists.stream().sorted().toList());

        transfer.cleanData(context, Category.PARAM);
        assertEquals(List.of(), paramRows());
        transfer.setXDEImporter(new EditorXDEImporter(context).optimizeForEmptyData(true));
        assertEquals(Category.PARAM, transfer.importFile(context, file));
        assertEquals(before, paramRows());
        assertEquals(Set.of("EXP_GW_PARAMLISTE_EDITOR", "EXP_GW_ZUORD_PL_PARAM_EDITOR"), transfer.getImportedViewNames());
    }

    @Test
    void exportsAndImportsKeylists() throws Exception {
        final File file = dir.resolve("keys.xde").toFile();
        final EditorTransfer transfer = EditorTransfer.fromApplication();
        transfer.exportKeylists(file, context, transfer.getEditorKeylistViewNames(context), EditorTransferProperties.createProperties());
        assertEquals(Category.KEYS, transfer.checkFile(file));
        jdbc.update("update T_TYP set TEXT = 'x' where NR = 1");
        jdbc.update("delete from T_TYP where NR = 4");
        transfer.importKeylists(context, file);
        assertEquals(List.of("1Gesamt", "2GW-Stand", "4Schuettung"), jdbc.queryForList("select NR || TEXT from T_TYP order by NR", String.class));
    }
}
