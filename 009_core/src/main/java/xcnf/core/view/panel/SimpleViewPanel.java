/*
 * Builds and drives the Swing panel of one view. init wires a ViewModel to a CnfTable, a mask
 * pane, link detail panels and an optional cmd panel, and must run first, because the fields it
 * sets are null until then. Selection changes flow through selectionChanged to the ActionHandler
 * and to the tabbed panes, but the panes are skipped while a save runs. stopEditing ends the open
 * edits before each insert, delete, save and refresh, and doCommit saves this model, then its
 * details, then reloads. A selection survives a reload as lists of key values, taken from the
 * first access description's key columns or, if there is none, from all columns.
 */
package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.configurable.ConfigTypes;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.XJButton;
import xcnf.core.view.AccessDesc;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.form.pane.LinkPane;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.query.Condition;

/**
 * The panel of a view: filter, table of the rows, beside it the mask of the selected row and the link
 * panes (links with PANE_POS &gt; 0), below it the detail panels of the other links, then the
 * standard buttons (PROPERTIES bit 2) and the cmd panel (CMD_PANEL_TYPE); the table's context menu
 * is the one XCNFSettings configured. Made by {@link ViewPanelGenerators}: the no-arg constructor (or
 * the configurable one of a PANEL_TYPE subclass), then {@link #init}.
 */
public class SimpleViewPanel extends JPanel implements ViewPanel {
    private static final long serialVersionUID = 1L;

    /** The table of the panel's rows. */
    public static class CnfTable extends JTable {
        private static final long serialVersionUID = 1L;

        /**
         * Package-private, so only this panel creates its table, from the model it shows.
         */
        CnfTable(final ViewModel model) {
            super(model);
        }

        @Override
        public ViewModel getModel() {
            // The cast relies on the model being the ViewModel that the constructor passed in.
            return (ViewModel) super.getModel();
        }

        /** Columns fill a wider viewport, else the table scrolls. */
        @Override
        public boolean getScrollableTracksViewportWidth() {
            // With no parent the table tracks the width. Otherwise, for example, a preferred width
            // of 600 in an 800-pixel viewport returns true and the columns stretch, while 900
            // returns false and a horizontal scroll bar appears.
            return getParent() == null || getPreferredSize().width < getParent().getWidth();
        }

        /**
         * The entry goes to the model parsed to the column's type;
         * a value the column refuses is reported, the cell keeps its value.
         */
        @Override
        public void setValueAt(final Object value, final int row, final int column) {
            try {
                // The view column is converted to a model index because column descriptions are
                // indexed by model column, and hidden or moved columns make the two differ.
                // super.setValueAt itself takes view indexes.
                super.setValueAt(getModel().getColumnDesc(convertColumnIndexToModel(column)).parseEntry(value), row, column);
            } catch (final IllegalArgumentException exc) {
                // The parse failure's message is shown under the view title. Nothing reaches the
                // model, so the cell keeps its previous value.
                JOptionPane.showMessageDialog(this, exc.getMessage(), getModel().getViewDesc().getViewTitle(), JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    private transient ViewContext viewContext;
    private transient ViewModel viewModel;
    private transient ViewPanel master;
    private CnfTable table;
    private SimpleFilterPanel filterPanel;
    private MaskPane maskPane;
    private final XTabbedPane horizontalTabbedPane = new XTabbedPane();
    private final TabbedViewPanel verticalTabbedPane = new TabbedViewPanel();
    /**
     * Every detail panel made for a link, whether it sits beside the table or in the lower tabs.
     * stopEditing, save and isModified walk this list.
     */
    private final transient List<ViewPanel> details = new ArrayList<>();
    /**
     * Actions registered here are re-enabled on every selection change and are appended to the
     * table's context menu.
     */
    private final transient ActionHandler actionHandler = new ActionHandler(this);
    /**
     * Keys of the rows selected before a reload, each built by keyOf. An empty list means there is
     * nothing to restore.
     */
    private transient List<List<Object>> savedSelection = List.of();
    /**
     * True only while save runs. Selection events raised meanwhile update the actions but not the
     * tabbed panes.
     */
    private boolean saving;

    /**
     * Builds the panel of the model (made from the view description the generator modified).
     *
     * @param master the master's panel if the model is a link's detail, else null
     */
    public void init(final ViewContext context, final ViewModel model, final ViewPanel master) {
        viewContext = context;
        viewModel = model;
        this.master = master;
        model.setViewPanel(this);
        final ViewDesc viewDesc = model.getViewDesc();
        table = new CnfTable(model);
        // 480 by 220 pixels is the viewport size the table's scroll pane asks for in the split
        // pane.
        table.setPreferredScrollableViewportSize(new Dimension(480, 220));
        final XcnfRenderer renderer = new XcnfRenderer();
        // Collections.list copies the columns, so removing hidden columns inside the loop does not
        // disturb the iteration.
        for (final TableColumn column : Collections.list(table.getColumnModel().getColumns())) {
            final AbstractColumnDesc columnDesc = model.getColumnDesc(column.getModelIndex());
            // Columns that are not viewable stay in the model and remain reachable by model index,
            // but get no table column.
            if (!columnDesc.isViewable()) {
                table.removeColumn(column);
                continue;
            }
            column.setHeaderValue(columnDesc.getColumnLabel());
            // The width is at least 80 pixels, otherwise the label's width plus 20. A label 120
            // pixels wide gives 140, and one 30 wide gives 80.
            column.setPreferredWidth(Math.max(80, table.getFontMetrics(table.getFont()).stringWidth(columnDesc.getColumnLabel()) + 20));
            // Plain Boolean columns keep JTable's default check box renderer and editor. All other
            // columns, and Boolean columns with an editor type, get the shared XcnfRenderer and an
            // editor for their column description.
            if (columnDesc.getColumnClass() != Boolean.class || columnDesc.hasEditorType()) {
                column.setCellRenderer(renderer);
                column.setCellEditor(Editors.cellEditorOf(columnDesc));
            }
        }
        table.getSelectionModel().addListSelectionListener(event -> {
            // Reacts only when a selection gesture ends, so dragging over ten rows updates the
            // actions and panes once, not ten times.
            if (!event.getValueIsAdjusting()) {
                selectionChanged();
            }
        });
        // Both press and release go to showContextMenu because Swing reports the popup trigger on
        // press on some platforms and on release on others. isPopupTrigger filters out the other
        // event.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent event) {
                showContextMenu(event);
            }

            @Override
            public void mouseReleased(final MouseEvent event) {
                showContextMenu(event);
            }
        });
        // Only a FilterModel gets a filter panel. Otherwise filterPanel stays null, which
        // layoutPanel and getPanelAction check for.
        if (model instanceof final FilterModel filterModel) {
            filterPanel = new SimpleFilterPanel(filterModel);
        }
        // The mask pane becomes the first tab beside the table and follows every change of the
        // model.
        maskPane = new MaskPane(this);
        horizontalTabbedPane.addMaskPane(maskPane);
        model.addTableModelListener(maskPane::modelChanged);
        for (final LinkDesc linkDesc : viewDesc.getLinkDescs()) {
            // Links to a view already open above this panel are skipped, so a view that links to
            // itself nests only one level and cannot recurse endlessly.
            if (!isAncestorView(linkDesc.getDetailView())) {
                addDetail(linkDesc);
            }
        }
        // Layout needs the cmd panel and every detail pane, so it follows the links. The saved
        // column and filter layout can only be applied once the table and filter panel exist.
        layoutPanel(viewDesc, createCmdPanel(viewDesc));
        StdFunc.loadLayout(this);
        // Selecting row 0 fires selectionChanged through the listener. Otherwise it is called
        // directly, so the actions and panes get their initial state even with nothing selected.
        if (viewDesc.isSelectFirst() && model.getRowCount() > 0) {
            ViewPanels.selectModelRowOf(this, 0);
        } else {
            selectionChanged();
        }
    }

    /** A master's view (a link to the own view shows one level deep). */
    private boolean isAncestorView(final String viewName) {
        // Starts at the master, not at this panel. A top-level view linking to itself still gets
        // its detail; inside that detail the same link finds the top-level view's name and stops.
        for (ViewPanel panel = master; panel != null; panel = panel.getMaster()) {
            if (panel.getViewDesc().getViewName().equals(viewName)) {
                return true;
            }
        }
        return false;
    }

    private void addDetail(final LinkDesc linkDesc) {
        // Each detail gets its own model for the link, made without data, and this panel as its
        // master. The generator builds it like this panel, so the detail handles its own links in
        // turn.
        final ViewPanel detail = ViewPanelGenerators.generateViewPanel(viewContext,
                ViewModelGenerator.generator(viewContext).link(viewModel, linkDesc.linkName).noData(), this);
        details.add(detail);
        // A positive pane position puts the detail in a LinkPane beside the table. Zero or a
        // negative position puts it in the tabs below.
        if (linkDesc.getPanePos() > 0) {
            horizontalTabbedPane.addMaskPane(new LinkPane(this, linkDesc, detail));
        } else {
            verticalTabbedPane.addPanel(linkDesc, detail);
        }
    }

    private AbstractCmdPanel createCmdPanel(final ViewDesc viewDesc) {
        // Without a configured type there is no cmd panel, and layoutPanel leaves the south area
        // to the buttons.
        if (viewDesc.getCmdPanelType() == null) {
            return null;
        }
        try {
            // The cmd panel is instantiated from its configured type and parameters, with this
            // panel's context, the panel itself and its model in the configuration context. init
            // runs only after the instance exists.
            final AbstractCmdPanel cmdPanel = ConfigTypes.newInstance(viewDesc.getCmdPanelType(), viewDesc.getCmdPanelParams(),
                    AbstractCmdPanel.class, ConfigTypes.contextOf(viewContext, this, viewModel));
            cmdPanel.init();
            return cmdPanel;
        } catch (final ConfigurationException exc) {
            // A configuration failure aborts building the whole panel, with the view name and cmd
            // panel type in the message.
            throw new ViewGeneratorException("view " + viewDesc.getViewName() + ": can't create " + viewDesc.getCmdPanelType(), exc);
        }
    }

    private void layoutPanel(final ViewDesc viewDesc, final AbstractCmdPanel cmdPanel) {
        setLayout(new BorderLayout());
        // Table on the left, mask and link panes on the right. A resize weight of 0.6 gives the
        // table 60 percent of any extra width.
        final JSplitPane beside = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(table), horizontalTabbedPane);
        beside.setResizeWeight(0.6);
        Component center = beside;
        // The vertical split exists only if some link went to the lower tabs. Otherwise the
        // side-by-side split fills the centre alone.
        if (verticalTabbedPane.getTabCount() > 0) {
            final JSplitPane below = new JSplitPane(JSplitPane.VERTICAL_SPLIT, beside, verticalTabbedPane);
            below.setResizeWeight(0.5);
            center = below;
        }
        add(center);
        if (filterPanel != null) {
            add(filterPanel, BorderLayout.NORTH);
        }
        final JPanel south = new JPanel(new BorderLayout());
        if (viewDesc.isStdButtons()) {
            final JPanel buttons = new JPanel();
            // These buttons get their enabled state once, from the view's rights. Unlike
            // ActionHandler actions, selection changes never update them.
            buttons.add(new XJButton(action(StdFunc.ActionType.INSERT.getLabel(), viewDesc.hasInsertRight(), this::doInsert)));
            buttons.add(new XJButton(action(Labels.deleteLabel(), viewDesc.hasDeleteRight(), () -> doDelete(true))));
            buttons.add(new XJButton(action("Speichern", viewDesc.isEditable(), this::doCommit)));
            // Refresh asks to save first and keeps the selection.
            buttons.add(new XJButton(action(StdFunc.ActionType.REFRESH.getLabel(), true, () -> refresh(true, true, null))));
            south.add(buttons, BorderLayout.WEST);
        }
        if (cmdPanel != null) {
            south.add(cmdPanel);
        }
        // The south panel is added only if it received buttons or a cmd panel, so an empty strip
        // takes no space.
        if (south.getComponentCount() > 0) {
            add(south, BorderLayout.SOUTH);
        }
    }

    /**
     * Wraps a Runnable as a Swing action. Unlike StdFunc's actions, it catches nothing, so an
     * exception from the task propagates out of actionPerformed.
     */
    private static Action action(final String name, final boolean enabled, final Runnable task) {
        final Action action = new AbstractAction(name) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent event) {
                task.run();
            }
        };
        action.setEnabled(enabled);
        return action;
    }

    private void showContextMenu(final MouseEvent event) {
        if (!event.isPopupTrigger()) {
            return;
        }
        final int row = table.rowAtPoint(event.getPoint());
        // A right-click on an unselected row first selects just that row, so the menu acts on the
        // clicked row. A click inside the selection keeps it, and a click below the rows (row -1)
        // keeps the current selection.
        if (row >= 0 && !table.isRowSelected(row)) {
            table.setRowSelectionInterval(row, row);
        }
        // The menu is built anew on each trigger, so the enabled states of its actions reflect the
        // selection at that moment.
        StdFunc.createContextMenu(this).show(table, event.getX(), event.getY());
    }

    private void selectionChanged() {
        // Actions are updated in every case. The beside panes are updated and the lower tabs
        // flagged as changed only outside a save.
        actionHandler.update();
        if (!saving) {
            horizontalTabbedPane.update();
            verticalTabbedPane.setSelectionChanged(true);
        }
    }

    /**
     * The panel's own action of the type, null where the standard action serves: CONFIG_FILTER and
     * CONFIG_MASK choose the columns of filter and mask, CONFIG_SELECT whether one or more rows can be
     * selected.
     */
    public Action getPanelAction(final StdFunc.ActionType type) {
        // The rights are checked once, when the action is made, and their result becomes its
        // enabled state.
        final boolean allowed = StdFunc.isAllowed(getViewDesc(), type);
        return switch (type) {
            // Without a filter panel this returns null. StdFunc then falls back to createAction,
            // which also yields null for this type.
            case CONFIG_FILTER -> filterPanel == null ? null
                    : action(type.getLabel(), allowed, () -> chooseColumns(type, filterPanel.getColumns(), filterPanel::setColumns));
            case CONFIG_MASK -> action(type.getLabel(), allowed, () -> chooseColumns(type, maskPane.getColumns(), maskPane::setColumns));
            case CONFIG_SELECT -> action(type.getLabel(), allowed, () -> {
                final String[] modes = {"Eine Zeile", "Mehrere Zeilen"};
                // The dialog preselects the current mode, and any mode other than single selection
                // counts as several rows.
                final Object mode = JOptionPane.showInputDialog(this, "Auswählbar", type.getLabel(), JOptionPane.QUESTION_MESSAGE, null, modes,
                        modes[table.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION ? 0 : 1]);
                if (mode != null) {
                    // The choice is compared by identity, which works because the dialog returns
                    // the very element of the options array.
                    table.setSelectionMode(mode == modes[0] ? ListSelectionModel.SINGLE_SELECTION
                            : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                }
            });
            // Every other type returns null, so StdFunc builds the standard action instead.
            default -> null;
        };
    }

    /** The viewable columns chosen in a dialog (checked: the current ones) go to choice, unless cancelled. */
    private void chooseColumns(final StdFunc.ActionType type, final List<String> current, final Consumer<List<String>> choice) {
        // One check box per viewable model column, in model order. Each box's name carries the
        // column name that choice later receives.
        final JPanel boxes = new JPanel(new GridLayout(0, 1));
        final List<JCheckBox> checks = new ArrayList<>();
        for (int column = 0; column < viewModel.getColumnCount(); column++) {
            final AbstractColumnDesc columnDesc = viewModel.getColumnDesc(column);
            if (columnDesc.isViewable()) {
                final JCheckBox check = new JCheckBox(columnDesc.getColumnLabel(), current.contains(columnDesc.getColumnName()));
                check.setName(columnDesc.getColumnName());
                checks.add(check);
                boxes.add(check);
            }
        }
        final JScrollPane scroll = new JScrollPane(boxes);
        // The height fits the boxes plus 8 pixels, capped at 400 so long column lists scroll.
        // Boxes 250 pixels high give 258, and 700 give 400.
        scroll.setPreferredSize(new Dimension(260, Math.min(400, boxes.getPreferredSize().height + 8)));
        if (StdFunc.ask(this, type, scroll)) {
            // Passes the names of the checked boxes in model order, not in the previous order.
            // Cancelling leaves the current columns as they were.
            choice.accept(checks.stream().filter(JCheckBox::isSelected).map(JCheckBox::getName).toList());
        }
    }

    /** Ends editing in table and mask (and in the details); false if an entry is refused. */
    public boolean stopEditing() {
        // A refused cell entry stops here, before the mask or any detail is touched.
        if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
            return false;
        }
        maskPane.commitAll();
        // Details that are not SimpleViewPanels count as stopped. allMatch stops at the first
        // detail that refuses, so later details are not stopped.
        return details.stream().allMatch(detail -> !(detail instanceof final SimpleViewPanel panel) || panel.stopEditing());
    }

    public CnfTable getCnfTable() {
        return table;
    }

    /** Inserts a row (the insert right given) and selects it; @return its row, -1 if none */
    @Override
    public int doInsert() {
        // Nothing is inserted if an entry is refused or the model denies the insert.
        if (!stopEditing() || !viewModel.canInsert(true)) {
            return -1;
        }
        final int row = viewModel.insertRow();
        // Selecting the new row brings it into the mask and the details through selectionChanged.
        ViewPanels.selectModelRowOf(this, row, true);
        return row;
    }

    /** Inserts a copy of the selected row (its write keys left out); @return the new row, -1 if none */
    protected int doInsertCopy() {
        // The source row is read before doInsert, because the insert moves the selection to the
        // new row.
        final int source = ViewPanels.selectedModelRowOf(this);
        if (source < 0 || !stopEditing()) {
            return -1;
        }
        // A snapshot of every column of the source row, taken before the insert.
        final Object[] values = IntStream.range(0, viewModel.getColumnCount()).mapToObj(column -> viewModel.getValue(source, column)).toArray();
        final int row = doInsert();
        // If doInsert returned -1 the loop never runs.
        for (int column = 0; row >= 0 && column < values.length; column++) {
            final int index = column;
            // A value is copied only where the source has one, the new row has none (so values set
            // by the insert are kept), the column is writeable and it is no key column of any
            // access description. For example, with key column 0, a source row (7, "A", null)
            // copies only "A" into column 1.
            if (values[column] != null && viewModel.getValue(row, column) == null && viewModel.getColumnDesc(column).isWriteable()
                    && Arrays.stream(viewModel.getAccessDescs()).noneMatch(access -> Arrays.stream(access.getPkIndex()).anyMatch(pk -> pk == index))) {
                viewModel.setValueAt(values[column], row, column);
            }
        }
        return row;
    }

    /** Marks the selected rows deleted (written on save); @param usrWarning ask first; @return 0, -1 if nothing was deleted */
    protected int doDelete(final boolean usrWarning) {
        final int[] rows = ViewPanels.selectedModelRowsOf(this);
        final Object[] options = {Labels.deleteLabel(), Labels.cancelLabel()};
        // Order of checks: edits are ended first, an empty selection stops without a dialog, and
        // the confirmation appears only when usrWarning is set. Any answer other than the delete
        // option cancels.
        if (!stopEditing() || rows.length == 0 || usrWarning && JOptionPane.showOptionDialog(this, rows.length + " Zeile(n) löschen?",
                Labels.deleteLabel(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]) != JOptionPane.YES_OPTION) {
            return -1;
        }
        // Goes from the end of the array backwards, so the indexes still to come remain valid if
        // deleting changes the positions of later rows.
        for (int i = rows.length - 1; i >= 0; i--) {
            // Rows the model refuses to delete are skipped without a message, and the result is
            // still 0.
            if (viewModel.canDelete(rows[i])) {
                viewModel.deleteRow(rows[i]);
            }
        }
        return 0;
    }

    /** Saves the panel's changes, then its details', and loads the rows anew; a failure is shown and the changes stay. */
    @Override
    public void doCommit() {
        if (!stopEditing()) {
            return;
        }
        // The selection is saved before the save, because load afterwards restores it by key.
        saveSelection();
        try {
            save();
        } catch (final IOException exc) {
            Global.err(viewContext, "Speichern fehlgeschlagen", exc);
            // After a failure nothing is reloaded, so the unsaved changes stay in the models for
            // another try.
            return;
        }
        // Reloads with the last condition, and restoreSelection finds the rows again by their
        // saved keys.
        load(null);
    }

    private void save() throws IOException {
        // The flag is reset in finally, so a failing save cannot leave the panes' selection
        // updates switched off.
        saving = true;
        try {
            // Only a modified model is saved, but the details are visited even when this model is
            // unchanged.
            if (viewModel.isModified()) {
                viewModel.save(false);
            }
            for (final ViewPanel detail : details) {
                // SimpleViewPanel details save recursively without their own reload. Other detail
                // panels commit only if modified, through their own doCommit.
                if (detail instanceof final SimpleViewPanel panel) {
                    panel.save();
                } else if (detail.isModified()) {
                    detail.doCommit();
                }
            }
        } finally {
            saving = false;
        }
    }

    /** If there are changes, asks whether to save them; @return false if cancelled or the save failed */
    public boolean checkSave() {
        if (!stopEditing()) {
            return false;
        }
        // Returns true without asking when nothing is modified.
        if (!isModified()) {
            return true;
        }
        final int answer = JOptionPane.showConfirmDialog(this, "Änderungen an " + getViewDesc().getViewTitle() + " speichern?",
                getViewDesc().getViewTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            doCommit();
            // Yes commits and returns true only if nothing is left modified, so a failed save,
            // which keeps the changes, gives false.
            return !isModified();
        }
        // No returns true and keeps the changes in the model. Cancel, or closing the dialog,
        // returns false.
        return answer == JOptionPane.NO_OPTION;
    }

    @Override
    public void refresh() {
        // Plain refresh: no save prompt, selection kept, last condition.
        refresh(false, true, null);
    }

    /**
     * Loads the rows anew.
     *
     * @param askSave offer to save changes first (cancel: no refresh)
     * @param keepSelection select the same rows again
     * @param condition the rows' condition, null for the last one
     */
    public void refresh(final boolean askSave, final boolean keepSelection, final Condition condition) {
        // With askSave the user may save, discard or cancel. Without it only the editors are
        // stopped, and a refused entry cancels the refresh as well.
        if (askSave ? !checkSave() : !stopEditing()) {
            return;
        }
        if (keepSelection) {
            saveSelection();
        } else {
            // Dropping the saved keys means load can select at most the first row, and only if the
            // view asks for it.
            savedSelection = List.of();
        }
        load(condition);
    }

    /** Loads the rows and selects the saved rows again (else the first, if the view says so). */
    private void load(final Condition condition) {
        try {
            // A null condition reloads with the model's last condition; otherwise the given one
            // goes to the model's refresh.
            if (condition == null) {
                viewModel.refresh();
            } else {
                viewModel.refresh(condition);
            }
        } catch (final IOException exc) {
            // A load failure is reported, but the selection is still restored against whatever
            // rows the model now holds.
            Global.err(viewContext, exc.getMessage(), exc);
        }
        restoreSelection();
        // Falls back to the first row only when none of the saved rows was found again.
        if (table.getSelectedRowCount() == 0 && getViewDesc().isSelectFirst() && viewModel.getRowCount() > 0) {
            ViewPanels.selectModelRowOf(this, 0);
        }
    }

    /** Keeps the selected rows' keys (write keys of the first table, else all values). */
    @Override
    public void saveSelection() {
        // Each selected row becomes its key list. The lists compare element by element when the
        // selection is restored.
        savedSelection = Arrays.stream(ViewPanels.selectedModelRowsOf(this)).mapToObj(this::keyOf).toList();
    }

    @Override
    public void restoreSelection() {
        // Clears the selection first, then adds every row whose key is among the saved ones, so
        // several rows can come back.
        table.clearSelection();
        for (int row = 0; row < viewModel.getRowCount(); row++) {
            if (savedSelection.contains(keyOf(row))) {
                table.addRowSelectionInterval(row, row);
            }
        }
        // Scrolls to the first selected row so the restored selection is visible.
        if (table.getSelectedRow() >= 0) {
            table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
        }
    }

    private List<Object> keyOf(final int row) {
        final AccessDesc[] accessDescs = viewModel.getAccessDescs();
        // Uses the key columns of the first access description, else all columns. Key columns {0,
        // 2} and a row (5, "a", 9) give the key [5, 9].
        final int[] columns = accessDescs.length > 0 ? accessDescs[0].getPkIndex() : IntStream.range(0, viewModel.getColumnCount()).toArray();
        // Arrays.asList gives a list that compares by content, including null elements, which is
        // what contains in restoreSelection needs.
        return Arrays.asList(Arrays.stream(columns).mapToObj(column -> viewModel.getValue(row, column)).toArray());
    }

    @Override
    public boolean isModified() {
        // True if this model or any detail, through the details' own isModified, has changes.
        return viewModel.isModified() || details.stream().anyMatch(ViewPanel::isModified);
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public ViewContext getViewContext() {
        return viewContext;
    }

    @Override
    public ViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public ViewDesc getViewDesc() {
        return viewModel.getViewDesc();
    }

    @Override
    public ViewPanel getMaster() {
        return master;
    }

    @Override
    public ViewPanel getDetailPanel(final String linkName) {
        final ViewPanel detail = horizontalTabbedPane.getDetailPanel(linkName);
        // Looks in the panes beside the table first, then in the lower tabs. The result is null if
        // neither holds the link.
        return detail != null ? detail : verticalTabbedPane.getPanelByName(linkName);
    }

    @Override
    public Iterable<LinkDesc> getLinkDescs() {
        return getViewDesc().getLinkDescs();
    }

    @Override
    public Optional<JTable> getOptionalJTable() {
        // Empty only before init has made the table.
        return Optional.ofNullable(table);
    }

    @Override
    public ActionHandler getActionHandler() {
        return actionHandler;
    }

    @Override
    public XTabbedPane getHorizontalTabbedPane() {
        return horizontalTabbedPane;
    }

    @Override
    public TabbedViewPanel getVerticalTabbedPane() {
        // Returns null rather than an empty tab pane when no link went to the lower tabs.
        return verticalTabbedPane.getTabCount() > 0 ? verticalTabbedPane : null;
    }

    @Override
    public FilterPanel getFilterPanel() {
        return filterPanel;
    }
}
