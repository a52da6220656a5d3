/*
 * Builds the context menu of a view panel's table and the standard actions behind its entries.
 * createContextMenu adds the configured entries, or a default list, then the panel's ActionHandler
 * actions, and tidies separators and empty submenus. getAction gives the action for a type: it
 * checks isAllowed, prefers SimpleViewPanel.getPanelAction and falls back to createAction, which
 * fixes each action's enabled state at creation. The work of those actions runs in a handler that
 * reports any exception together with the label and view title. Column and filter layouts are
 * stored per access profile in the XCNF_VIEW_LAYOUT table and applied through the ALL_COLUMNS
 * client property, which remembers the columns hidden from the table's column model.
 */
package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.Profile;
import xcnf.core.app.XCNFSettings;
import xcnf.core.configurable.ConfigTypeImporter;
import xcnf.core.configurable.ConfigTypes;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFUserPropertyBuilder;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.ExpertLevel;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.internal.RawModel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.panel.menu.ActionEntry;
import xcnf.core.view.panel.menu.ContextMenuEntry;
import xcnf.core.view.panel.menu.CrossTableMenu;
import xcnf.core.view.panel.menu.ExpertMenu;
import xcnf.core.view.panel.menu.LinkEntries;
import xcnf.core.view.panel.menu.Separator;
import xcnf.core.view.panel.menu.SubMenuEntry;
import xcnf.core.view.query.Condition;
import xcnf.core.view.validator.Validator;

/**
 * The standard functions of view panels: the table context menu XCNFSettings configures and the
 * actions it offers on the panel's view.
 */
public final class StdFunc {
    /** The table's columns, shown or not (client property of the JTable). */
    private static final String ALL_COLUMNS = "xcnf.allColumns";

    /** The standard actions (buttons, context menu entries) with their labels. */
    public enum ActionType {
        /**
         * DELETE and OPEN take their labels from Labels, the others have fixed texts. getLabel
         * serves as the action name, the dialog title and part of error messages.
         */
        INSERT("Neu"), INSERT_COPY("Als Kopie einfügen"), COPY("Kopieren"), PASTE("Einfügen"), DELETE(Labels.deleteLabel()),
        MULTIPLE_EDIT("Mehrfach ändern"), VALIDATE("Prüfen"), VALIDATE_FULL("Alle Zeilen prüfen"), REFRESH("Aktualisieren"),
        SORT("Sortieren"), UP("Nach oben"), DOWN("Nach unten"), SELECT("Auswählen"), OPEN(Labels.openLabel()), RENAME("Umbenennen"),
        EXPORT("Export (CSV)"), XLSX_EXPORT("Export (Excel)"), IMPORT("Import"), CONFIG_TABLE("Tabelle einrichten"),
        CONFIG_FILTER("Filter einrichten"), CONFIG_MASK("Maske einrichten"), CONFIG_SELECT("Auswahl einrichten"),
        COLUMNS_OPTIMAL("Optimale Spaltenbreiten"), SAVE_LAYOUT("Layout speichern"), LOAD_LAYOUT("Layout laden"),
        DELETE_LAYOUT("Layout löschen"), HELP("Hilfe"), HISTORY("Änderungen");

        private final String label;

        ActionType(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /** An action's work. */
    @FunctionalInterface
    private interface Task {
        /**
         * Unlike Runnable it may throw checked exceptions; action catches and reports them.
         */
        void run() throws Exception;
    }

    /** The menu when the program configured none: every entry. */
    private static final List<ContextMenuEntry> DEFAULT_ENTRIES = List.of(entry(ActionType.INSERT), entry(ActionType.DELETE),
            entry(ActionType.VALIDATE), entry(ActionType.REFRESH), Separator.of(), entry(ActionType.COPY), entry(ActionType.PASTE),
            entry(ActionType.INSERT_COPY), entry(ActionType.MULTIPLE_EDIT), Separator.of(), entry(ActionType.SORT), entry(ActionType.UP),
            entry(ActionType.DOWN), entry(ActionType.SELECT), Separator.of(), entry(ActionType.EXPORT), entry(ActionType.XLSX_EXPORT),
            entry(ActionType.IMPORT), CrossTableMenu.of(), Separator.of(), SubMenuEntry.of("Einstellungen", new ContextMenuEntry[] {
                entry(ActionType.CONFIG_TABLE),
                entry(ActionType.CONFIG_FILTER), entry(ActionType.CONFIG_MASK), entry(ActionType.CONFIG_SELECT),
                entry(ActionType.COLUMNS_OPTIMAL), entry(ActionType.SAVE_LAYOUT), entry(ActionType.LOAD_LAYOUT), entry(ActionType.DELETE_LAYOUT)}),
            Separator.of(), LinkEntries.of(), Separator.of(), entry(ActionType.HELP), entry(ActionType.OPEN), entry(ActionType.RENAME),
            ExpertMenu.of(), entry(ActionType.VALIDATE_FULL), entry(ActionType.HISTORY));

    private StdFunc() {
    }

    private static ContextMenuEntry entry(final ActionType type) {
        return ActionEntry.of(type);
    }

    /** The context menu of the panel's table: XCNFSettings' entries the view allows. */
    public static JPopupMenu createContextMenu(final ViewPanel panel) {
        final JPopupMenu menu = new JPopupMenu();
        final List<ContextMenuEntry> entries = XCNFSettings.get().getContextMenuEntries();
        // An empty configured list selects the default entries, just as an unconfigured one would.
        for (final ContextMenuEntry entry : entries.isEmpty() ? DEFAULT_ENTRIES : entries) {
            entry.addTo(menu, panel);
        }
        // tidy removes this separator if no panel actions follow it.
        menu.addSeparator();
        panel.getActionHandler().getActions().forEach(menu::add);
        // Entries may add nothing, for example when an action is not allowed, so separators and
        // submenus are cleaned up last.
        tidy(menu);
        return menu;
    }

    /** Drops empty submenus and separators at the ends or doubled. */
    private static void tidy(final JPopupMenu menu) {
        // Starting as if a separator came just before removes separators at the top.
        boolean afterSeparator = true;
        // getComponents returns an array copy, so removing items inside the loop does not upset
        // the iteration.
        for (final Component item : menu.getComponents()) {
            if (item instanceof final JMenu sub) {
                tidy(sub.getPopupMenu());
                // A submenu left empty after its own tidy is dropped without changing
                // afterSeparator, so separators on both sides of it collapse to one.
                if (sub.getMenuComponentCount() == 0) {
                    menu.remove(sub);
                    continue;
                }
            }
            final boolean separator = item instanceof JSeparator;
            // For item, separator, separator, item, the second separator is removed.
            // afterSeparator stays true because the removed item was a separator too.
            if (separator && afterSeparator) {
                menu.remove(item);
            }
            afterSeparator = separator;
        }
        // Doubled separators are gone after the loop, so at most one trailing separator remains
        // and a single removal is enough.
        if (menu.getComponentCount() > 0 && menu.getComponent(menu.getComponentCount() - 1) instanceof JSeparator) {
            menu.remove(menu.getComponentCount() - 1);
        }
    }

    /** The panel's own action for the type, else the standard one; null if the view does not offer it. */
    public static Action getAction(final ViewPanel panel, final ActionType type) {
        // A type that is not allowed gets no action at all, not a disabled one.
        if (!isAllowed(panel.getViewDesc(), type)) {
            return null;
        }
        // Panels other than SimpleViewPanel always get the standard action.
        final Action own = panel instanceof final SimpleViewPanel simple ? simple.getPanelAction(type) : null;
        return own != null ? own : createAction(panel, type);
    }

    /** The rights of the view's access profile, or the action enabled for the view. */
    static boolean isAllowed(final ViewDesc desc, final ActionType type) {
        // An action enabled explicitly for the view skips the rights check. Types not listed, such
        // as COPY, SORT, HELP or LOAD_LAYOUT, are always allowed.
        return desc.getEnabledActions().contains(type) || switch (type) {
            case INSERT, INSERT_COPY -> desc.hasInsertRight();
            case DELETE -> desc.hasDeleteRight();
            case PASTE, MULTIPLE_EDIT -> desc.hasUpdateRight();
            case EXPORT, XLSX_EXPORT -> desc.hasExportRight();
            case IMPORT -> desc.hasImportRight();
            case CONFIG_TABLE, CONFIG_FILTER, CONFIG_SELECT -> desc.hasCTableRight();
            case CONFIG_MASK -> desc.hasCMaskRight();
            case SAVE_LAYOUT, DELETE_LAYOUT -> desc.hasLayoutRight();
            default -> true;
        };
    }

    private static Action createAction(final ViewPanel panel, final ActionType type) {
        final ViewModel model = panel.getViewModel();
        final JTable table = panel.getOptionalJTable().orElse(null);
        // The selection count, default link and enclosing frame are read once, so enabled states
        // reflect the moment the action is made.
        final int selected = ViewPanels.getSelectedRowCount(panel);
        final LinkDesc defaultLink = defaultLink(panel);
        // Null when the panel is not inside a JInternalFrame; RENAME then has no action.
        final JInternalFrame frame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, panel.getComponent());
        final SimpleViewPanel simple = panel instanceof final SimpleViewPanel own ? own : null;
        return switch (type) {
            case INSERT -> action(panel, type, model.canInsert(true), panel::doInsert);
            // Copy-insert and delete call SimpleViewPanel methods, so other panels get null for
            // these types.
            case INSERT_COPY -> simple == null ? null : action(panel, type, selected == 1 && model.canInsert(true), simple::doInsertCopy);
            case DELETE -> simple == null ? null : action(panel, type, selected > 0, () -> simple.doDelete(true));
            case COPY -> action(panel, type, selected > 0, () -> copy(panel));
            case PASTE -> action(panel, type, selected > 0, () -> paste(panel));
            case MULTIPLE_EDIT -> action(panel, type, selected > 0, () -> multipleEdit(panel));
            // Both types run validate; they differ only in whether unchanged rows are checked too.
            case VALIDATE, VALIDATE_FULL -> action(panel, type, true, () -> showText(panel, type.getLabel(), validate(panel, type == ActionType.VALIDATE_FULL)));
            // A SimpleViewPanel refreshes with a save prompt and its selection kept; other panels
            // use their plain refresh.
            case REFRESH -> action(panel, type, true, simple == null ? panel::refresh : () -> simple.refresh(true, true, null));
            case SORT -> action(panel, type, model.getRowCount() > 1, () -> sort(panel));
            // UP is enabled when the lead row lies below the first row, DOWN when it lies above
            // the last. With no lead (-1) UP is off and DOWN is on if there are rows, and stepping
            // then selects row 0.
            case UP -> action(panel, type, table != null && table.getSelectionModel().getLeadSelectionIndex() > 0, () -> step(table, -1));
            case DOWN -> action(panel, type, table != null && table.getSelectionModel().getLeadSelectionIndex() < table.getRowCount() - 1,
                    () -> step(table, 1));
            case SELECT -> action(panel, type, true, () -> select(panel));
            // Exports need a table because they follow its shown columns and row order.
            case EXPORT, XLSX_EXPORT -> action(panel, type, table != null, () -> export(panel, table, type == ActionType.XLSX_EXPORT));
            // Import is enabled by the model's insert permission, and the importer is created from
            // the view's import action setting.
            case IMPORT -> action(panel, type, model.canInsert(true), () -> ConfigTypeImporter.newImporterInstanceFrom(new ConfigTypeImporter(),
                    panel, panel.getViewDesc().getImportAction()).doImport(panel));
            case CONFIG_TABLE -> action(panel, type, table != null, () -> configTable(panel, table));
            case COLUMNS_OPTIMAL -> action(panel, type, table != null, () -> optimalWidths(table));
            case SAVE_LAYOUT -> action(panel, type, table != null, () -> saveLayout(panel, table));
            case LOAD_LAYOUT -> action(panel, type, table != null, () -> loadLayout(panel));
            case DELETE_LAYOUT -> action(panel, type, table != null, () -> deleteLayout(panel));
            case HELP -> action(panel, type, true, () -> showText(panel, type.getLabel(), help(panel.getViewDesc())));
            // OPEN exists only for views with a default link and needs at least one selected row.
            case OPEN -> defaultLink == null ? null : action(panel, type, selected > 0, () -> LinkEntries.open(panel, defaultLink));
            case RENAME -> frame == null ? null : action(panel, type, true, () -> {
                // Offers the current frame title. Cancelling returns null and leaves the title
                // unchanged.
                final Object title = JOptionPane.showInputDialog(panel.getComponent(), "Titel", type.getLabel(), JOptionPane.PLAIN_MESSAGE,
                        null, null, frame.getTitle());
                if (title != null) {
                    frame.setTitle(title.toString());
                }
            });
            case HISTORY -> action(panel, type, true, () -> showText(panel, type.getLabel(), history(panel.getViewModel())));
            // These types come from SimpleViewPanel.getPanelAction. Reaching here, for another
            // panel or one without a filter panel, gives no action.
            case CONFIG_FILTER, CONFIG_MASK, CONFIG_SELECT -> null; // the panel's own
        };
    }

    private static Action action(final ViewPanel panel, final ActionType type, final boolean enabled, final Task task) {
        final Action action = new AbstractAction(type.getLabel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent event) {
                try {
                    task.run();
                } catch (final Exception exc) {
                    // Any exception of the task is reported with the action's label and the view
                    // title instead of propagating out of actionPerformed.
                    Global.err(panel.getViewContext(), type.getLabel() + ": " + panel.getViewDesc().getViewTitle(), exc);
                }
            }
        };
        action.setEnabled(enabled);
        return action;
    }

    private static LinkDesc defaultLink(final ViewPanel panel) {
        // The first link flagged as default wins; null if none is.
        for (final LinkDesc link : panel.getLinkDescs()) {
            if (link.defaultLink) {
                return link;
            }
        }
        return null;
    }

    /** OK on a dialog of the components (texts become labels). */
    static boolean ask(final ViewPanel panel, final ActionType type, final Object... components) {
        // The component array is the dialog's message, and JOptionPane shows its strings as
        // labels. Only OK returns true; cancel and closing return false.
        return JOptionPane.showConfirmDialog(panel.getComponent(), components, type.getLabel(), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }

    /** Shows the text in a dialog. */
    public static void showText(final ViewPanel panel, final String title, final String text) {
        // The area is the line count plus one rows high, capped at 20. A three-line text gets 4
        // rows; a fifty-line text gets 20 and scrolls.
        final JTextArea area = new JTextArea(text, Math.min(20, text.split("\n").length + 1), 60);
        area.setEditable(false);
        JOptionPane.showMessageDialog(panel.getComponent(), new JScrollPane(area), title, JOptionPane.PLAIN_MESSAGE);
    }

    /** The cell's text as its column shows it. */
    public static String text(final ViewModel model, final int row, final int column) {
        // Reads through getValueAt, whereas copy and validate read through getValue.
        return model.getColumnDesc(column).getText(model.getValueAt(row, column));
    }

    /** The labels of the model's columns. */
    public static String[] labels(final ViewModel model) {
        // Indexed like the model columns, hidden ones included, so a combo box index built from
        // this equals the model column index.
        return IntStream.range(0, model.getColumnCount()).mapToObj(column -> model.getColumnDesc(column).getColumnLabel()).toArray(String[]::new);
    }

    // ---- editing

    /** The selected rows' stored values, tab-separated, to the clipboard. */
    private static void copy(final ViewPanel panel) {
        final ViewModel model = panel.getViewModel();
        // Rows are joined by line breaks and fields by tabs, in model column order including
        // hidden columns. Null store values become empty fields, so paste can read the text back
        // by position.
        final String text = Arrays.stream(ViewPanels.selectedModelRowsOf(panel)).mapToObj(row -> IntStream.range(0, model.getColumnCount())
                .mapToObj(column -> model.getColumnDesc(column).getStoreValueFor(model.getValue(row, column)))
                .map(value -> value == null ? "" : value).collect(Collectors.joining("\t"))).collect(Collectors.joining("\n"));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }

    /**
     * Copied rows into the selected rows (from the selected row on if one is selected), field by
     * column, where the cell is editable.
     */
    private static void paste(final ViewPanel panel) throws Exception {
        final ViewModel model = panel.getViewModel();
        // Splits on LF or CRLF. Clipboard content that is not text makes getData throw, and the
        // action's handler reports it.
        final String[] lines = ((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).split("\r?\n");
        final int[] selected = ViewPanels.selectedModelRowsOf(panel);
        // With several selected rows the lines cycle over exactly those rows. With one,
        // consecutive rows from it get one line each, cut at the model's end. Three lines on row 4
        // of 6 rows fill rows 4 and 5; two lines over four selected rows repeat as first, second,
        // first, second.
        final int[] rows = selected.length > 1 ? selected
                : IntStream.range(selected[0], Math.min(model.getRowCount(), selected[0] + lines.length)).toArray();
        for (int i = 0; i < rows.length; i++) {
            // A limit of -1 keeps trailing empty fields, so the field positions stay aligned with
            // the copied columns.
            final String[] fields = lines[i % lines.length].split("\t", -1);
            // Fields beyond the model's columns are ignored; fewer fields leave the remaining
            // columns untouched.
            for (int column = 0; column < Math.min(fields.length, model.getColumnCount()); column++) {
                if (model.isCellEditable(rows[i], column)) {
                    // An empty field becomes null before loadInitialValue turns the stored text
                    // back into the column's value. Non-editable cells are skipped.
                    model.setValueAt(model.getColumnDesc(column).loadInitialValue(fields[column].isEmpty() ? null : fields[column]), rows[i], column);
                }
            }
        }
    }

    /** One value into a column of all selected rows. */
    private static void multipleEdit(final ViewPanel panel) {
        final ViewModel model = panel.getViewModel();
        // Offers every model column, hidden ones too, so the selected index is the model column.
        final JComboBox<String> column = new JComboBox<>(labels(model));
        final JTextField value = new JTextField();
        if (ask(panel, ActionType.MULTIPLE_EDIT, "Spalte", column, "Wert", value)) {
            for (final int row : ViewPanels.selectedModelRowsOf(panel)) {
                // Cells that are not editable are skipped. The entry is parsed anew for each row.
                if (model.isCellEditable(row, column.getSelectedIndex())) {
                    model.setValueAt(model.getColumnDesc(column.getSelectedIndex()).parseEntry(value.getText()), row, column.getSelectedIndex());
                }
            }
        }
    }

    /** The missing required values and the validator's complaints of the changed (or all) rows. */
    private static String validate(final ViewPanel panel, final boolean all) throws Exception {
        // Checks the innermost model, the one holding the raw rows, so the row numbers refer to
        // its order.
        final ViewModel model = ViewModels.getInnermostViewModel(panel.getViewModel());
        final ViewDesc desc = model.getViewDesc();
        // With no validator type configured, only required values are checked.
        final Validator validator = desc.getValidatorType() == null ? null
                : ConfigTypes.newInstance(desc.getValidatorType(), desc.getValidatorParams(), Validator.class,
                        ConfigTypes.contextOf(model.getViewContext(), panel, model));
        final StringJoiner errors = new StringJoiner("\n");
        for (int row = 0; row < model.getRowCount(); row++) {
            // Without all, only rows that the raw model marks as modified are checked.
            if (all || model.getRawModel().isModified(row)) {
                for (int column = 0; column < model.getColumnCount(); column++) {
                    // A missing value counts only in a writeable column that the model marks as
                    // not null.
                    if (model.getColumnDesc(column).isWriteable() && model.isNotNull(row, column) && model.getValue(row, column) == null) {
                        // Rows are reported counting from 1, so model row 0 appears as row 1.
                        errors.add("Zeile " + (row + 1) + ": " + model.getColumnDesc(column).getColumnLabel() + " fehlt");
                    }
                }
                // Only an INVALID result adds the validator's message.
                if (validator != null && validator.validate(model, row) == Validator.ValidationResult.INVALID) {
                    errors.add("Zeile " + (row + 1) + ": " + validator.getMessage());
                }
            }
        }
        return errors.length() == 0 ? "Keine Fehler gefunden." : errors.toString();
    }

    /** The unsaved changes: new, changed (old and new value) and deleted rows. */
    private static String history(final ViewModel panelModel) {
        final ViewModel model = ViewModels.getInnermostViewModel(panelModel);
        final RawModel raw = model.getRawModel();
        final StringJoiner lines = new StringJoiner("\n");
        for (int row = 0; row < raw.getRowCount(); row++) {
            final int index = row;
            // The loaded values show the row as it was read; deleted and changed rows are
            // described by them.
            final String values = IntStream.range(0, model.getColumnCount())
                    .mapToObj(column -> model.getColumnDesc(column).getText(raw.getLoadedValue(index, column))).collect(Collectors.joining(" | "));
            if (raw.isDeleted(row)) {
                lines.add("Gelöscht: " + values);
            } else if (raw.isNew(row)) {
                // New rows are shown by their current texts.
                lines.add("Neu: " + IntStream.range(0, model.getColumnCount()).mapToObj(column -> text(model, index, column))
                        .collect(Collectors.joining(" | ")));
            } else {
                // A changed row gives one line per modified column, each repeating the loaded row
                // and showing the old and the new value.
                for (int column = 0; column < model.getColumnCount(); column++) {
                    if (raw.isModified(row, column)) {
                        final AbstractColumnDesc desc = model.getColumnDesc(column);
                        lines.add("Geändert: " + values + ": " + desc.getColumnLabel() + " " + desc.getText(raw.getLoadedValue(row, column)) + " -> "
                                + desc.getText(raw.getValue(row, column)));
                    }
                }
            }
        }
        return lines.length() == 0 ? "Keine ungespeicherten Änderungen." : lines.toString();
    }

    private static String help(final ViewDesc desc) {
        // The view title with the view name in parentheses, then one line per viewable column,
        // with its tooltip when it has one.
        final StringBuilder text = new StringBuilder(desc.getViewTitle()).append(" (").append(desc.getViewName()).append(")\n");
        for (final AbstractColumnDesc column : desc.getColumnDescs()) {
            if (column.isViewable()) {
                text.append('\n').append(column.getColumnLabel()).append(column.getToolTip() == null ? "" : ": " + column.getToolTip());
            }
        }
        return text.toString();
    }

    // ---- order and selection

    private static void sort(final ViewPanel panel) {
        final ViewModel model = panel.getViewModel();
        final JComboBox<String> column = new JComboBox<>(labels(model));
        final JCheckBox descending = new JCheckBox("Absteigend");
        if (ask(panel, ActionType.SORT, "Spalte", column, descending)) {
            // Sorts by the chosen column's name, ascending unless the box is checked.
            ViewModels.sort(model, model.getColumnName(column.getSelectedIndex()), !descending.isSelected());
        }
    }

    /** Selects the previous or next row. */
    private static void step(final JTable table, final int by) {
        // The target row is clamped to the table. A lead of 0 with a step of -1 stays at 0, and
        // the last row with a step of 1 stays there.
        final int row = Math.max(0, Math.min(table.getRowCount() - 1, table.getSelectionModel().getLeadSelectionIndex() + by));
        table.setRowSelectionInterval(row, row);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }

    /** Loads the rows matching the values entered per column (with the wildcard: like). */
    private static void select(final ViewPanel panel) throws Exception {
        final ViewModel model = panel.getViewModel();
        final JPanel form = new JPanel(new GridLayout(0, 2));
        final List<JTextField> fields = new ArrayList<>();
        for (int column = 0; column < model.getColumnCount(); column++) {
            // A field is made for every column, hidden ones too, so a field's index equals the
            // model column index. Hidden columns' fields are never shown and stay empty.
            fields.add(new JTextField(15));
            if (model.getColumnDesc(column).isViewable()) {
                form.add(new JLabel(model.getColumnDesc(column).getColumnLabel()));
                form.add(fields.get(column));
            }
        }
        if (!ask(panel, ActionType.SELECT, form)) {
            return;
        }
        // The configured wildcard character, which is replaced by SQL's % for like.
        final char wildcard = XCNFSettings.get().getWildcard().getCharacter();
        Condition condition = Condition.of();
        for (int column = 0; column < fields.size(); column++) {
            final String text = fields.get(column).getText().trim();
            final String expression = model.getColumnDesc(column).getSqlExpression();
            // Text containing the wildcard compares with like, other non-empty text with equality
            // on the parsed value, and empty fields add nothing. If the wildcard were *, Ab* would
            // become a like 'Ab%' condition.
            if (text.indexOf(wildcard) >= 0) {
                // Only the column's SQL expression goes into the condition text; the entered value
                // is passed as a parameter.
                condition = condition.and(Condition.of(expression + " like ?", text.replace(wildcard, '%')));
            } else if (!text.isEmpty()) {
                condition = condition.and(Condition.of(expression + "=?", model.getColumnDesc(column).parseValue(text)));
            }
        }
        if (panel instanceof final SimpleViewPanel simple) {
            // A SimpleViewPanel asks to save first and drops the old selection; other panels'
            // models are refreshed directly.
            simple.refresh(true, false, condition);
        } else {
            model.refresh(condition);
        }
    }

    // ---- export

    private static void export(final ViewPanel panel, final JTable table, final boolean xlsx) throws IOException {
        final JFileChooser chooser = new JFileChooser();
        final String extension = xlsx ? "xlsx" : "csv";
        chooser.setFileFilter(new FileNameExtensionFilter(extension.toUpperCase(), extension));
        if (chooser.showSaveDialog(panel.getComponent()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        final File chosen = chooser.getSelectedFile();
        // Appends the extension unless the name already ends with it, ignoring case. data becomes
        // data.csv, and DATA.CSV stays as it is.
        final File file = chosen.getName().toLowerCase().endsWith("." + extension) ? chosen : new File(chosen.getPath() + "." + extension);
        final ViewModel model = panel.getViewModel();
        // The columns in their shown order, with hidden ones left out.
        final int[] columns = Collections.list(table.getColumnModel().getColumns()).stream().mapToInt(TableColumn::getModelIndex).toArray();
        if (xlsx) {
            writeXlsx(panel.getViewDesc(), model, table, columns, file);
            return;
        }
        // UTF-8, fields separated by semicolons, CRLF line ends, and a header of column labels
        // first.
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            out.write(Arrays.stream(columns).mapToObj(column -> csv(model.getColumnDesc(column).getColumnLabel())).collect(Collectors.joining(";")));
            for (int row = 0; row < table.getRowCount(); row++) {
                // Rows follow the table's view order and are converted to model rows to read their
                // values.
                final int modelRow = table.convertRowIndexToModel(row);
                out.write("\r\n" + Arrays.stream(columns).mapToObj(column -> csv(text(model, modelRow, column))).collect(Collectors.joining(";")));
            }
            out.write("\r\n");
        }
    }

    private static String csv(final String text) {
        // Quotes a field containing a semicolon, quote or line break and doubles its inner quotes;
        // (?s) lets the dot match line breaks. a;b becomes "a;b", and say "x" becomes "say ""x""".
        return text.matches("(?s).*[;\"\r\n].*") ? '"' + text.replace("\"", "\"\"") + '"' : text;
    }

    /** Numbers (not keylist keys), dates and flags as such, the rest as shown. */
    private static void writeXlsx(final ViewDesc desc, final ViewModel model, final JTable table, final int[] columns, final File file)
            throws IOException {
        // try-with-resources closes both the workbook and the stream, even when writing fails.
        try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file.toPath())) {
            // WorkbookUtil turns the view title into a sheet name the workbook accepts.
            final Sheet sheet = book.createSheet(WorkbookUtil.createSafeSheetName(desc.getViewTitle()));
            final CellStyle dateStyle = book.createCellStyle();
            dateStyle.setDataFormat(book.createDataFormat().getFormat("dd.mm.yyyy hh:mm:ss"));
            final Row header = sheet.createRow(0);
            for (int i = 0; i < columns.length; i++) {
                header.createCell(i).setCellValue(model.getColumnDesc(columns[i]).getColumnLabel());
            }
            for (int row = 0; row < table.getRowCount(); row++) {
                // Data rows start at sheet row 1, below the header.
                final Row line = sheet.createRow(row + 1);
                for (int i = 0; i < columns.length; i++) {
                    final AbstractColumnDesc column = model.getColumnDesc(columns[i]);
                    final Object value = model.getValueAt(table.convertRowIndexToModel(row), columns[i]);
                    final Cell cell = line.createCell(i);
                    // Keylist columns hold keys, so their numbers are written as display text
                    // rather than as numeric cells.
                    if (value instanceof final Number number && !(column instanceof ColumnDescKeylist)) {
                        cell.setCellValue(number.doubleValue());
                    } else if (value instanceof final Date date) {
                        // Dates get a cell style with date and time format so the spreadsheet
                        // shows them as dates.
                        cell.setCellValue(date);
                        cell.setCellStyle(dateStyle);
                    } else if (value instanceof final Boolean flag) {
                        cell.setCellValue(flag);
                    } else if (value != null) {
                        // Other non-null values are written as their column text; null leaves the
                        // cell empty.
                        cell.setCellValue(column.getText(value));
                    }
                }
            }
            book.write(out);
        }
    }

    // ---- table settings and layouts (XCNF_VIEW_LAYOUT.COLUMN_LAYOUT: "COLUMN:width,...", shown columns in order)

    /** Which columns the table shows, in which order. */
    private static void configTable(final ViewPanel panel, final JTable table) {
        final ViewModel model = panel.getViewModel();
        // A three-column list of show flag, label and column name, in which only the flag is
        // editable.
        final DefaultTableModel rows = new DefaultTableModel(new Object[] {"Anzeigen", "Spalte", "Name"}, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public Class<?> getColumnClass(final int column) {
                return column == 0 ? Boolean.class : String.class;
            }

            @Override
            public boolean isCellEditable(final int row, final int column) {
                return column == 0;
            }
        };
        final List<TableColumn> shown = Collections.list(table.getColumnModel().getColumns());
        final List<TableColumn> all = new ArrayList<>(shown);
        // Shown columns come first in their current order, then the hidden columns remembered in
        // ALL_COLUMNS.
        allColumns(table).stream().filter(column -> !shown.contains(column)).forEach(all::add);
        for (final TableColumn column : all) {
            final AbstractColumnDesc desc = model.getColumnDesc(column.getModelIndex());
            rows.addRow(new Object[] {shown.contains(column), desc.getColumnLabel(), desc.getColumnName()});
        }
        final JTable list = new JTable(rows);
        final JPanel buttons = new JPanel();
        for (final ActionType move : new ActionType[] {ActionType.UP, ActionType.DOWN}) {
            final int by = move == ActionType.UP ? -1 : 1;
            final JButton button = new JButton(move.getLabel());
            button.addActionListener(event -> {
                final int row = list.getSelectedRow();
                // Moves the selected row one place up or down within the list and keeps it
                // selected.
                if (row >= 0 && row + by >= 0 && row + by < rows.getRowCount()) {
                    rows.moveRow(row, row, row + by);
                    list.setRowSelectionInterval(row + by, row + by);
                }
            });
            buttons.add(button);
        }
        final JPanel content = new JPanel(new BorderLayout());
        content.add(new JScrollPane(list));
        content.add(buttons, BorderLayout.SOUTH);
        if (ask(panel, ActionType.CONFIG_TABLE, content)) {
            // The checked rows' names, in list order, become a layout without widths, such as
            // NAME,CITY. showColumns then keeps each column's current width.
            showColumns(table, model, IntStream.range(0, rows.getRowCount()).filter(row -> (Boolean) rows.getValueAt(row, 0))
                    .mapToObj(row -> rows.getValueAt(row, 2) + "").collect(Collectors.joining(",")));
        }
    }

    /** The table's columns, shown or not. */
    @SuppressWarnings("unchecked")
    private static List<TableColumn> allColumns(final JTable table) {
        // The first call stores the columns shown now. Later calls keep that list while it still
        // covers every shown column, so columns hidden by showColumns stay remembered.
        List<TableColumn> all = (List<TableColumn>) table.getClientProperty(ALL_COLUMNS);
        final List<TableColumn> shown = Collections.list(table.getColumnModel().getColumns());
        // If the table shows a column missing from the stored list, the stored list is replaced by
        // the shown columns.
        if (all == null || !all.containsAll(shown)) {
            all = shown;
            table.putClientProperty(ALL_COLUMNS, all);
        }
        return all;
    }

    /** Shows the columns of the layout in its order (with its widths) and hides the others; null or none known: all. */
    private static void showColumns(final JTable table, final ViewModel model, final String layout) {
        final List<TableColumn> all = allColumns(table);
        // Entries are name or name:width, with spaces around the colon allowed, and names the
        // model does not know are dropped. A:120, X:50, B with no column X gives [A, 120] and [B].
        final List<String[]> entries = layout == null ? List.of()
                : Arrays.stream(layout.split(",")).map(entry -> entry.trim().split("\\s*:\\s*")).filter(entry -> model.findColumn(entry[0]) >= 0)
                        .toList();
        // All remembered columns are removed, then added back: all of them if no entry is left,
        // otherwise only the named ones in entry order.
        all.forEach(table.getColumnModel()::removeColumn);
        for (final TableColumn column : all) {
            if (entries.isEmpty()) {
                table.getColumnModel().addColumn(column);
            }
        }
        for (final String[] entry : entries) {
            for (final TableColumn column : all) {
                if (column.getModelIndex() == model.findColumn(entry[0])) {
                    if (entry.length > 1) {
                        // A given width becomes the preferred width; without one the column keeps
                        // its current width.
                        column.setPreferredWidth(Integer.parseInt(entry[1]));
                    }
                    table.getColumnModel().addColumn(column);
                }
            }
        }
    }

    /** Widths fitting header and cells. */
    private static void optimalWidths(final JTable table) {
        for (int column = 0; column < table.getColumnCount(); column++) {
            final TableColumn tableColumn = table.getColumnModel().getColumn(column);
            // Uses the column's own header renderer, else the table header's default renderer,
            // else none when the table has no header.
            final TableCellRenderer header = tableColumn.getHeaderRenderer() != null ? tableColumn.getHeaderRenderer()
                    : table.getTableHeader() != null ? table.getTableHeader().getDefaultRenderer() : null;
            int width = header == null ? 0
                    : header.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, column).getPreferredSize().width;
            for (int row = 0; row < table.getRowCount(); row++) {
                // Takes the widest of the header and every row's prepared renderer, so the cost
                // grows with the row count.
                width = Math.max(width, table.prepareRenderer(table.getCellRenderer(row, column), row, column).getPreferredSize().width);
            }
            // Adds the intercell spacing and 4 pixels: a widest cell of 96 with spacing 1 gives
            // 101.
            tableColumn.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
        }
    }

    /** The login's access profile (layouts are kept per profile, 0 = default). */
    private static int profile(final ViewContext context) {
        final Object profile = context.getUserProperties().get(XCNFUserPropertyBuilder.ACCESS_PROFILE);
        // Without the property the default profile's id is used. A value that is not an integer
        // makes parseInt throw.
        return profile == null ? Profile.defaultAccessProfile().id() : Integer.parseInt(profile.toString().trim());
    }

    private static void saveLayout(final ViewPanel panel, final JTable table) throws Exception {
        final ViewModel model = panel.getViewModel();
        // Stores the shown columns in order with their current widths, such as NAME:120,CITY:80.
        final String layout = Collections.list(table.getColumnModel().getColumns()).stream()
                .map(column -> model.getColumnName(column.getModelIndex()) + ":" + column.getWidth()).collect(Collectors.joining(","));
        // Filter columns are stored only for a SimpleFilterPanel; otherwise null is written.
        final String filter = panel.getFilterPanel() instanceof final SimpleFilterPanel filterPanel ? String.join(",", filterPanel.getColumns()) : null;
        final String view = panel.getViewDesc().getViewName();
        final int profile = profile(panel.getViewContext());
        ViewContexts.applyInTransaction(panel.getViewContext(), context -> {
            // Update first, and insert only if no row matched this view, profile and the '*'
            // context. Both happen in one transaction, and a new row gets the default expert
            // level.
            if (SqlExecutor.executeCmd(context, "update XCNF_VIEW_LAYOUT set COLUMN_LAYOUT=?, FILTER_LAYOUT=? where VIEW_NAME=? and PROFILE_NR=? "
                    + "and CONTEXT='*'", layout, filter, view, profile) == 0) {
                SqlExecutor.executeCmd(context, "insert into XCNF_VIEW_LAYOUT (PROFILE_NR, VIEW_NAME, CONTEXT, EXPERT_LEVEL, COLUMN_LAYOUT, "
                        + "FILTER_LAYOUT) values (?, ?, '*', ?, ?, ?)", profile, view, ExpertLevel.Level.DEFAULT.getBitMask(), layout, filter);
            }
            // The transaction callback has no result to return.
            return null;
        });
    }

    /**
     * Applies the table (and filter) layout saved for the login's profile, else the default profile's
     * (all columns without one).
     */
    public static void loadLayout(final ViewPanel panel) {
        final int profile = profile(panel.getViewContext());
        // Selects the rows of the login's profile and of the default profile. Ordering by distance
        // from the login's profile puts its own row first, at distance 0.
        final List<Map<String, Object>> layouts = panel.getViewContext().getJdbcTemplate().queryForList("select COLUMN_LAYOUT, FILTER_LAYOUT "
                + "from XCNF_VIEW_LAYOUT where VIEW_NAME=? and PROFILE_NR in (?, ?) and CONTEXT='*' order by abs(PROFILE_NR - ?)",
                panel.getViewDesc().getViewName(), profile, Profile.defaultAccessProfile().id(), profile);
        // With no saved layout the map is empty, so showColumns gets null and shows all columns.
        final Map<String, Object> layout = layouts.isEmpty() ? Map.of() : layouts.get(0);
        panel.getOptionalJTable().ifPresent(table -> showColumns(table, panel.getViewModel(), (String) layout.get("COLUMN_LAYOUT")));
        // Filter columns are replaced only if a filter layout was saved, and only names the model
        // knows are kept.
        if (layout.get("FILTER_LAYOUT") != null && panel.getFilterPanel() instanceof final SimpleFilterPanel filterPanel) {
            filterPanel.setColumns(Arrays.stream(((String) layout.get("FILTER_LAYOUT")).split(",")).map(String::trim)
                    .filter(name -> panel.getViewModel().findColumn(name) >= 0).toList());
        }
    }

    /** Deletes the layout of the login's profile (not the default layout) and applies the default. */
    private static void deleteLayout(final ViewPanel panel) throws Exception {
        // The PROFILE_NR<> condition keeps the default profile's layout from being deleted, even
        // for a login that uses the default profile.
        SqlExecutor.executeCmd(panel.getViewContext(), "delete from XCNF_VIEW_LAYOUT where VIEW_NAME=? and PROFILE_NR=? and PROFILE_NR<>? and CONTEXT='*'",
                panel.getViewDesc().getViewName(), profile(panel.getViewContext()), Profile.defaultAccessProfile().id());
        // Reloading applies the default profile's layout, or all columns if there is none.
        loadLayout(panel);
    }
}
