/*
 * Tests that the context menu's export writes the SITE table as it is shown. The CSV follows the
 * on-screen column order and shows display texts rather than raw values, quoting where needed. The
 * XLSX export keeps the same columns but writes numbers as numeric cells. Each file chooser is
 * answered with a chosen file path through the file handler.
 */
package xcnf.core.view.panel.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static xcnf.core.view.panel.menu.MenuTests.all;
import static xcnf.core.view.panel.menu.MenuTests.click;
import static xcnf.core.view.panel.menu.MenuTests.panel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.panel.SimpleViewPanel;

/** The table as shown (column order, texts) to CSV and, typed, to XLSX. */
class MenuExportTest {

    /**
     * Answers the dialog that wraps a file chooser by setting the file and approving, as a user
     * pressing the approve button would.
     */
    private static Consumer<JDialog> file(final File file) {
        return dialog -> {
            final JFileChooser chooser = all(dialog, JFileChooser.class).get(0);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        };
    }

    @Test
    void exportsTheShownTable(@TempDir final Path dir) throws Exception {
        final ViewContext context = MenuTests.open();
        // The export entries are offered only once the view's export right is granted.
        SqlExecutor.executeCmd(context, "update XCNF_VIEW_CAP set EXPORT_RIGHT='1' where VIEW_NAME='SITE'");
        final SimpleViewPanel site = panel(context, "SITE");
        // A value with quotes and a semicolon shows the CSV quoting: the field is wrapped in
        // quotes and its inner quotes are doubled.
        site.getViewModel().setValueAt("Brunnen \"A\"; alt", 0, 1);
        // Moves ID from first to last, so the export's column order is that of the view, not the
        // model: Name;MESSWERTTYP_NR;ID.
        site.getCnfTable().moveColumn(0, 2);
        // The chosen file has no extension, and the file is written as site.csv.
        click(site, "Export (CSV)", file(dir.resolve("site").toFile()));
        assertEquals(List.of("Name;MESSWERTTYP_NR;ID", "\"Brunnen \"\"A\"\"; alt\";GW-Stand;1", "Quelle B;Schuettung;2", "Anlage C;Gesamt;3"),
                Files.readAllLines(dir.resolve("site.csv")));

        click(site, "Export (Excel)", file(dir.resolve("site.xlsx").toFile()));
        try (XSSFWorkbook book = new XSSFWorkbook(dir.resolve("site.xlsx").toFile())) {
            // The sheet is named after the view. Row 0 holds the headers, so row 2 is the second
            // site: its name and type text are strings, and its ID 2 is a numeric cell.
            final Row row = book.getSheet("SITE").getRow(2);
            assertEquals("Name", book.getSheet("SITE").getRow(0).getCell(0).getStringCellValue());
            assertEquals("Quelle B", row.getCell(0).getStringCellValue());
            assertEquals("Schuettung", row.getCell(1).getStringCellValue());
            assertEquals(2.0, row.getCell(2).getNumericCellValue());
        }
    }
}
