/*
 * Each test opens a new database through TestViews and generates models by view name, with SAMPLES
 * as the link of SITE. It then reads, edits and saves through the model, and checks the stored
 * rows directly with the context's JDBC template. NonNegative and Recorder are the checker and
 * updater named by the SAMPLE metadata. Their behaviour shows up in the sample test as a nulled
 * value and a recorded key.
 */
package xcnf.core.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.checker.LegacyValueChecker;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.internal.RawModel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.table.DataModel;
import xcnf.core.view.updater.UpdaterAdapter;

/** View models over the test views: load, filter, sort, write, links and the rules the metadata names. */
class ViewModelTest {
    private ViewContext context;

    /** Rejects negative numbers (UPDATE_TYPE of SAMPLE.VALUE_CM). */
    public static class NonNegative implements LegacyValueChecker {
        @Override
        public Object checkValue(final ViewContext ctx, final Object value, final DataModel model, final int row, final int column) {
            // Any negative number becomes null and every other value passes unchanged. For
            // example, -5.0 becomes null, while the string "5.5" is not a Number and passes
            // through.
            return value instanceof final Number number && number.doubleValue() < 0 ? null : value;
        }

        @Override
        public void setParams(final String params) {
        }
    }

    /** Notes the new rows' keys after the commit (UPDATER_TYPE of SAMPLE). */
    public static class Recorder extends UpdaterAdapter {
        /**
         * This list is static and shared by all models and tests, so the test clears it just
         * before the save it checks.
         */
        static final List<Object> COMMITTED = new ArrayList<>();

        @Override
        public void updateAfterCommit(final ViewModel model) {
            final RawModel raw = model.getRawModel();
            // Only rows that the raw model still marks as new are recorded, by their SID value.
            // Inserting one row with SID 99 and saving gives [99].
            IntStream.range(0, raw.getRowCount()).filter(raw::isNew).forEach(row -> COMMITTED.add(raw.getValue(row, "SID")));
        }
    }

    @BeforeEach
    void openDatabase() throws Exception {
        context = TestViews.open();
    }

    private static List<Object> column(final ViewModel model, final String name) {
        // Values are read in model row order, so the result reflects the current filter and sort.
        return IntStream.range(0, model.getRowCount()).mapToObj(row -> ViewModels.getValueAt(model, row, name)).toList();
    }

    private List<String> names() {
        // This reads the table directly, not the model, so it shows what was actually committed.
        return context.getJdbcTemplate().queryForList("select LANGNAME from T_SITE order by ID", String.class);
    }

    @Test
    void loadsRowsAndColumnsFiltersAndSorts() throws IOException {
        final ViewModel sites = ViewModelGenerators.generateViewModel(context, "SITE");
        assertEquals(3, sites.getColumnCount());
        assertEquals("Name", sites.getColumnDesc(1).getColumnLabel());
        assertEquals(List.of(1L, 2L, 3L), column(sites, "ID"));
        // Column 2 holds the raw key 2, and its column description maps that key to the display
        // text "GW-Stand".
        assertEquals(2, sites.getValueAt(0, 2));
        assertEquals("GW-Stand", sites.getColumnDesc(2).getText(sites.getValueAt(0, 2)));

        // The condition text uses the view's table alias s and binds "Q%" to the placeholder.
        // Condition.of() with no arguments brings back all rows.
        sites.refresh(Condition.of("s.LANGNAME like ?", "Q%"));
        assertEquals(List.of("Quelle B"), column(sites, "LANGNAME"));
        sites.refresh(Condition.of());
        ViewModels.sort(sites, "LANGNAME", true);
        assertEquals(List.of("Anlage C", "Brunnen A", "Quelle B"), column(sites, "LANGNAME"));
    }

    @Test
    void insertsChangesDeletesAndAFailingValidatorStoresNothing() throws IOException {
        final ViewModel sites = ViewModelGenerators.generateViewModel(context, "SITE");
        final int row = sites.insertRow();
        ViewModels.setValueAt(sites, 4, row, "ID");
        ViewModels.setValueAt(sites, "Neu D", row, "LANGNAME");
        sites.setValueAt("Brunnen A2", 0, 1);
        // Row 2 is ID 3 ("Anlage C"). One save(true) commits the insert, the rename and this
        // delete together, as the name and ID lists then show.
        sites.deleteRow(2);
        sites.save(true);
        assertEquals(List.of("Brunnen A2", "Quelle B", "Neu D"), names());
        assertEquals(List.of(1L, 2L, 4L), column(sites, "ID"));

        // The slash in "Brunnen/A" fails validation on save. The whole save throws, so the valid
        // new row "Neu E" is not stored either, and the model keeps its edits and stays modified.
        sites.setValueAt("Brunnen/A", 0, 1);
        ViewModels.setValueAt(sites, "Neu E", sites.insertRow(), "LANGNAME");
        final IOException invalid = assertThrows(IOException.class, () -> sites.save(true));
        assertTrue(invalid.getMessage().contains("Brunnen/A"), invalid.getMessage());
        assertEquals(List.of("Brunnen A2", "Quelle B", "Neu D"), names());
        assertTrue(sites.isModified());
        assertEquals("Brunnen/A", sites.getValueAt(0, 1));
    }

    @Test
    void detailShowsTheRowsOfTheSelectedMasterRow() throws IOException {
        final ViewModel sites = ViewModelGenerators.generateViewModel(context, "SITE");
        final ViewModel samples = ViewModelGenerators.generateViewModel(context, sites, "SAMPLES");
        // Until a master row is chosen, the link model is empty and refuses inserts.
        assertEquals(0, samples.getRowCount());
        assertFalse(samples.canInsert(true));

        // Setting the master row does not reload the model by itself, so refresh() follows. Master
        // row 0 (ID 1) has samples 11 and 10 in that order, and master row 1 has only 20.
        samples.setMasterRows(0);
        samples.refresh();
        assertEquals(List.of(11L, 10L), column(samples, "SID"));
        assertEquals(12.34, ViewModels.getValueAt(samples, 1, "VALUE_CM"));
        samples.setMasterRows(1);
        samples.refresh();
        assertEquals(List.of(20L), column(samples, "SID"));
    }

    @Test
    void newRowGetsGeneratedValuesCheckerRejectsAndUpdaterRunsAfterCommit() throws Exception {
        final ViewModel samples = ViewModelGenerators.generateViewModel(context, ViewModelGenerators.generateViewModel(context, "SITE"),
                "SAMPLES");
        samples.setMasterRows(0);
        samples.refresh();
        final int row = samples.insertRow();
        // The new row takes SITE_ID 1 from master row 0 and a preset TAKEN. A string in
        // "yyyy-MM-dd HH:mm" form is stored as the parsed Date.
        assertEquals(1L, ViewModels.getValueAt(samples, row, "SITE_ID"));
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(format.parse("2024-01-08 08:00"), ViewModels.getValueAt(samples, row, "TAKEN"));
        ViewModels.setValueAt(samples, "2024-01-09 10:15", row, "TAKEN");
        assertEquals(format.parse("2024-01-09 10:15"), ViewModels.getValueAt(samples, row, "TAKEN"));

        // The NonNegative checker turns -5.0 into null.
        ViewModels.setValueAt(samples, -5.0, row, "VALUE_CM");
        assertNull(ViewModels.getValueAt(samples, row, "VALUE_CM"));
        ViewModels.setValueAt(samples, "5.5", row, "VALUE_CM");
        ViewModels.setValueAt(samples, 99, row, "SID");
        Recorder.COMMITTED.clear();
        samples.save(false);
        assertEquals(List.of(99L), Recorder.COMMITTED);
        // The model value 5.5 is stored as 550, a factor of 100 between the model and the VALUE_CM
        // column. Likewise, 12.34 was read back earlier from the seeded data.
        assertEquals(550, context.getJdbcTemplate().queryForObject("select VALUE_CM from T_SAMPLE where SID=99", Integer.class));
        assertFalse(samples.isModified());
    }
}
