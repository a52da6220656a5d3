/*
 * Exports the editor's key lists to a file, alters and deletes key-table rows, and imports the
 * file back, expecting the exported rows to be restored.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.priletia.uis.gwdb.xcnfext.editor.EditorTransfer.Category;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.context.ViewContext;
import xcnf.core.view.TestViews;

/** EditorTransfer: key lists exported and imported. */
class EditorTransferTest {
    @TempDir
    Path dir;

    @Test
    void exportsAndImportsKeylists() throws Exception {
        final ViewContext context = TestViews.open();
        final JdbcTemplate jdbc = context.getJdbcTemplate();
        // Loads the test data for the key lists from the classpath script.
        jdbc.execute("runscript from 'classpath:de/priletia/uis/gwdb/xcnfext/editor/EditorTransfer.sql'");
        final File file = dir.resolve("keys.xde").toFile();
        final EditorTransfer transfer = EditorTransfer.fromApplication();
        transfer.exportKeylists(file, context, transfer.getEditorKeylistViewNames(context), EditorTransferProperties.createProperties());
        // checkFile recognises the written file as a key-list export.
        assertEquals(Category.KEYS, transfer.checkFile(file));
        jdbc.update("update T_TYP set TEXT = 'x' where NR = 1");
        jdbc.update("delete from T_TYP where NR = 4");
        transfer.importKeylists(context, file);
        // Row 1 has its text back and the deleted row 4 exists again.
        assertEquals(List.of("1Gesamt", "2GW-Stand", "4Schuettung"), jdbc.queryForList("select NR || TEXT from T_TYP order by NR", String.class));
    }
}
