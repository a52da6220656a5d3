/*
 * Shows one set of business objects as two stacked, sortable Swing tables: the upper one is built
 * from the "Aktuelle" row adapter factory and the lower one from the "Old" factory. Both table
 * models share a single adapter of the same set. A shared listener lets only one table hold a
 * selection during normal user interaction. A combined selection model reports selections from the
 * upper table first and then the lower one. The display panel is built lazily and only once, so
 * the button pane and any hiding of the lower table must be settled before the first
 * getDisplayComponent call. Input checks and editing requests are forwarded to both models, always
 * trying the upper table first.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeEvent;
import de.priletia.uis.xfw.go.impl.GOSetAdapter;
import de.priletia.uis.xfw.gui.SortedJTableX;
import de.priletia.uis.xfw.gui.TableUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Eine Tabelle zur Anzeige und Bearbeitung von {@link GeschaeftsobjektSet}-Objekten mit zwei
 * Abschnitten.
 */
public class DoubleGeschaeftsobjektTable<G extends Geschaeftsobjekt> implements ExtendedGeschaeftsobjektSetView<G>
{
    /** Ein {@link ButtonPane} mit Buttons für anzuwendende Aktionen auf der Tabelle. */

    private ButtonPane buttonPane;

    /**
     * Objekt, das die Spalten (Columns) der Tabelle für die ausgemusterten Objekte
     * repräsentiert.
     */
    private final JTable tableOld;

    /**
     * Objekt, das die Spalten (Columns) der Tabelle für die nicht ausgemusterten Objekte
     * repräsentiert.
     */
    private final JTable tableNew;

    /** Objekt, das die Daten der Tabelle für die ausgemusterten Objekte enthält. */
    private final FilteredGeschaeftsobjektTableModel<G> tableModelOld;

    /** Objekt, das die Daten der Tabelle für die nicht ausgemusterten Objekte enthält. */
    private final FilteredGeschaeftsobjektTableModel<G> tableModelNew;

    /**
     * Per-table selection models, each reading only its own table's selected rows and mapping them
     * through its own model.
     */
    private final GeschaeftsobjektViewSelectionModel<G> goSelMoOld;
    private final GeschaeftsobjektViewSelectionModel<G> goSelMoNew;

    /**
     * Selektionsmodell. Es arbeitet zusammen mit den tabellenspezifischen Selektionsmodellen.
     */
    private final GeschaeftsobjektViewSelectionModel<G> goSelMo;

    /**
     * Single listener instance registered on both tables' selection models;
     * setSelectedGeschaeftsobjekte switches it off through its flag so that both tables can keep a
     * selection at once.
     */
    private final MySelectionListener mExcludeSelectionListener = new MySelectionListener();

    /**
     * Used as the titled border of the display panel and as the prefix of every message written by
     * isInputTerminated.
     */
    private final String title;

    /** Die anzuzeigende Geschäftsobjekt-Menge. */
    private GeschaeftsobjektSet<G> myGOSet;

    /** Flag, ob Objekte editiert werden können. */
    private boolean mWantEdit;

    /**
     * The new-table scroll pane is added first and so becomes the top (left) component; the
     * old-table scroll pane becomes the bottom (right) component, whose visibility isVisibleOld
     * reports.
     */
    private final JSplitPane splitPane;

    /** Ob die Checkrows geprüft werden, per default true. */
    private boolean mCheckRowsEnabled = true;

    /**
     * Built on the first getDisplayComponent call and then reused, so later changes to the button
     * pane are not picked up by it.
     */
    private JPanel  mDisplayComponent;

    /**
     * Panel that holds the split pane (or only the upper pane) plus the button pane; it stays null
     * until the display component is built, which hideDisplayComponentOld checks before
     * rearranging it.
     */
    private JPanel  mainPanel;

    /**
     * Both table models get the same adapter of the set, so they read the same data; they differ
     * in their row adapter factory and in the last boolean passed to them.
     */
    public DoubleGeschaeftsobjektTable(
            String title,
            GeschaeftsobjektSet<G> set,
            GeschaeftsobjektRowAdapterFactory<? super G> rowAdapterFactoryForOld,
            GeschaeftsobjektRowAdapterFactory<? super G> rowAdapterFactoryForAktuelle,
            boolean wantEdit)
        {
        this.myGOSet = set;
        this.mWantEdit = wantEdit;
        this.title = title;
        GOSetAdapter<G> setAdapter = GOSetAdapter.adapt(set);

        this.tableModelOld = new FilteredGeschaeftsobjektTableModel<>(
                wantEdit,
                setAdapter,
                rowAdapterFactoryForOld,
                false);

        this.tableModelNew = new FilteredGeschaeftsobjektTableModel<>(
                wantEdit,
                setAdapter,
                rowAdapterFactoryForAktuelle,
                true);
        tableModelOld.setGOSetView(this);
        tableModelNew.setGOSetView(this);

        this.tableOld = new SortedJTableX(tableModelOld);
        this.tableNew = new SortedJTableX(tableModelNew);

        tableModelOld.defaultColumnWidths(tableOld);
        tableModelNew.defaultColumnWidths(tableNew);

        // Registered before any selection model wrapper exists, so from here on selecting in one
        // table clears the other.
        this.tableOld.getSelectionModel().addListSelectionListener(mExcludeSelectionListener);
        this.tableNew.getSelectionModel().addListSelectionListener(mExcludeSelectionListener);

        // Both tables ask for a 300 by 120 viewport, so with the 0.5 resize weight the split
        // starts with the two halves about equal.
        tableOld.setPreferredScrollableViewportSize(new Dimension(300, 120));
        tableNew.setPreferredScrollableViewportSize(new Dimension(300, 120));

        this.goSelMoOld = this.new MyGeschaeftsobjektViewSelectionModel(tableOld, tableModelOld);
        this.goSelMoNew = this.new MyGeschaeftsobjektViewSelectionModel(tableNew, tableModelNew);

        // Joins the two per-table models: a single object is taken from the upper table when it
        // has one, otherwise from the lower; the multi-selection places the upper table's
        // controllers first.
        this.goSelMo = new GeschaeftsobjektViewSelectionModel<G>()
            {
                @Override
                    public GeschaeftsobjektViewController<? extends G> getSelectedGeschaeftsobjektViewController()
                    {
                        // The per-table model returns null unless exactly one row is selected, so
                        // two rows selected above also lead to the lower table being asked.
                        GeschaeftsobjektViewController<? extends G> vc = getGeschaeftsobjektViewNewSelectionModel().getSelectedGeschaeftsobjektViewController();
                        return vc == null ? getGeschaeftsobjektViewOldSelectionModel().getSelectedGeschaeftsobjektViewController() : vc;
                    }

                @Override
                    public GeschaeftsobjektViewController<? extends G>[] getSelectedGeschaeftsobjektViewControllers()
                    {
                        GeschaeftsobjektViewController<? extends G>[] sellsn = getGeschaeftsobjektViewNewSelectionModel().getSelectedGeschaeftsobjektViewControllers();
                        GeschaeftsobjektViewController<? extends G>[] selln = getGeschaeftsobjektViewOldSelectionModel().getSelectedGeschaeftsobjektViewControllers();
                        // Example: two controllers above and one below give an array of length 3,
                        // with the upper table's at indices 0 and 1 and the lower table's at index
                        // 2.
                        GeschaeftsobjektViewController<? extends G>[] vc = new GeschaeftsobjektViewController[sellsn.length+selln.length];
                        System.arraycopy(sellsn, 0, vc, 0, sellsn.length);
                        System.arraycopy(selln, 0, vc, sellsn.length, selln.length);
                        return vc;
                    }
            };

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setOneTouchExpandable(true);
        splitPane.setResizeWeight(0.5);

        final JScrollPane scrollPaneNew = new JScrollPane();
        final JScrollPane scrollPaneOld = new JScrollPane();
        scrollPaneNew.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPaneNew.setViewportView(tableNew);
        scrollPaneNew.updateUI();
        scrollPaneOld.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPaneOld.setViewportView(tableOld);
        scrollPaneOld.updateUI();
        splitPane.add(scrollPaneNew);
        splitPane.add(scrollPaneOld);
        this.splitPane = splitPane;
    }

    /**
     * Must be called before the first getDisplayComponent call, because the panel reads buttonPane
     * only when it is built.
     */
    public final void initButtonPane(ButtonPane buttonPane)
    {
        this.buttonPane = buttonPane;
    }

    private JPanel createDisplayComponent()
    {
        JPanel displayComponent = new JPanel();
        displayComponent.setLayout(new BoxLayout(displayComponent, BoxLayout.Y_AXIS));
        JPanel helpPanel = new JPanel(new BorderLayout());
        // When the lower table was hidden before the panel was built, only the upper scroll pane
        // is placed in the panel and the split pane is left out.
        if(isVisibleOld()){
            helpPanel.add(splitPane, BorderLayout.CENTER);
        }
        else
            helpPanel.add( splitPane.getLeftComponent(), BorderLayout.CENTER );
        if (buttonPane != null)
        {
            helpPanel.add(buttonPane, BorderLayout.SOUTH);
            // The button pane is only visible while the view is editable; setEditable keeps it in
            // step later.
            buttonPane.setVisible(mWantEdit);
        }
        this.mainPanel = helpPanel;
        displayComponent.add(helpPanel);
        displayComponent.setBorder(BorderFactory.createTitledBorder(title));
        return displayComponent;
    }

    public void setCheckRowsEnabled( boolean enable )
        {
        this.mCheckRowsEnabled = enable;
        }

    /**
     * Hides the lower table for good, since no method here makes it visible again; a second call
     * returns at once because isVisibleOld is then false.
     */
    public void hideDisplayComponentOld()
        {
        if(!isVisibleOld())
            return;
        this.splitPane.getRightComponent().setVisible( false );

        // Before the panel exists, setting the bottom component invisible is enough, because
        // createDisplayComponent checks isVisibleOld; afterwards the split pane is swapped for the
        // upper pane in place.
        if(this.mainPanel != null){
            mainPanel.remove(this.splitPane);
            mainPanel.add(this.splitPane.getLeftComponent());
            Dimension preferred = mainPanel.getPreferredSize();
            // Halves the preferred height to match one table instead of two; for example, a
            // preferred size of 300 by 400 becomes 300 by 200.
            mainPanel.setPreferredSize(new Dimension(preferred.width, preferred.height/2));
            mainPanel.validate();
        }

        }

    @Override
    public boolean isVisibleOld()
        {
        return this.splitPane.getRightComponent().isVisible();
        }

    @Override
    public final String getTitle()
    {
        return title;
    }

    /**
     * Propagates the flag to both table models and shows or hides the buttons; isInputTerminated
     * runs its row checks only while this flag is true.
     */
    @Override
    public void setEditable(boolean wantEdit)
    {
        mWantEdit = wantEdit;
        tableModelOld.setIsEditable(wantEdit);
        tableModelNew.setIsEditable(wantEdit);
        if (buttonPane != null)
        {
            buttonPane.setVisible(mWantEdit);
        }
    }

    /**
     * Order matters: both models get the new adapter before the column visibility is refreshed,
     * the data change is announced, and each table is re-sorted against the new rows.
     */
    @Override
    public final void setModel(GeschaeftsobjektSet<G> set)
    {
        this.myGOSet = set;
        GOSetAdapter<G> setAdapter = GOSetAdapter.adapt(set);
        tableModelOld.setGOSetAdapter(setAdapter);
        tableModelNew.setGOSetAdapter(setAdapter);
        handleColumnsVisibility();
        tableModelOld.fireTableDataChanged();
        tableModelNew.fireTableDataChanged();
        TableUtil.sort(tableOld);
        TableUtil.sort(tableNew);
    }

    public final void handleColumnsVisibility()
    {
        tableModelOld.handleColumnsVisibility(tableOld);
        tableModelNew.handleColumnsVisibility(tableNew);
    }

    @Override
    public final void load()
    {
        // nichts
    }

    @Override
    public final void save() 
    {
        // nichts
    }

    @Override
    public final GeschaeftsobjektSet<G> getGeschaeftsobjektSet()
    {
        return myGOSet;
    }

    @Override
    public final G getSelectedGeschaeftsobjekt()
    {
        // Delegates to the combined selection model, so a single selection in the upper table
        // takes precedence over one in the lower table.
        GeschaeftsobjektViewController<? extends G> vc = getGeschaeftsobjektViewSelectionModel()
                .getSelectedGeschaeftsobjektViewController();
        return vc == null ? null : vc.getGeschaeftsobjekt();
    }

    @Override
    public final java.util.List<G> getSelectedGeschaeftsobjekte()
    {
        // Objects come out in controller order, with the upper table first; rows whose controller
        // is null are already dropped by the per-table models.
        GeschaeftsobjektViewController<? extends G>[] vc = getGeschaeftsobjektViewSelectionModel()
                .getSelectedGeschaeftsobjektViewControllers();
        List<G> result = new ArrayList<G>(vc.length);
        for (GeschaeftsobjektViewController<? extends G> element : vc)
        {
            result.add(element.getGeschaeftsobjekt());
        }
        return result;
    }

    @Override
    public JPanel getDisplayComponent()
        {
        if( mDisplayComponent == null )
            {
            this.mDisplayComponent = createDisplayComponent();
            }
        return this.mDisplayComponent;
        }

    @Override
    public void detach()
    {
        // nichts
    }

    @Override
    public boolean isEditable()
    {
        return mWantEdit;
    }

    @Override
    public void geschaeftsobjektSetChanged(final GeschaeftsobjektSetChangeEvent e)
    {
        // nichts
    }

    @Override
    public GeschaeftsobjektViewSelectionModel<G> getGeschaeftsobjektViewSelectionModel()
    {
        return goSelMo;
    }

    @Override
    public GeschaeftsobjektViewSelectionModel<G> getGeschaeftsobjektViewNewSelectionModel()
    {
        return goSelMoNew;
    }

    @Override
    public GeschaeftsobjektViewSelectionModel<G> getGeschaeftsobjektViewOldSelectionModel()
    {
        return goSelMoOld;
    }

    /**
     * Looks in the lower table first; a hit there selects that row and returns, and the active
     * exclusion listener then clears the upper table's selection.
     */
    @Override
    public void setSelectedGeschaeftsobjekt(Geschaeftsobjekt obj)
    {
        int viewRowIndex = getRowIndexFor(obj, tableOld, tableModelOld);
        if (viewRowIndex >= 0)
        {
            tableOld.setRowSelectionInterval(viewRowIndex, viewRowIndex);
            return;
        }
        // Reached only when the object is not in the lower table, so any old selection there is
        // removed before the upper table is tried; when neither table holds the object, both end
        // up empty.
        tableOld.clearSelection();

        viewRowIndex = getRowIndexFor(obj, tableNew, tableModelNew);
        if (viewRowIndex >= 0)
        {
            tableNew.setRowSelectionInterval(viewRowIndex, viewRowIndex);
        }
        else
        {
            tableNew.clearSelection();
        }
    }

    /**
     * Unlike the single-object method, this can leave rows selected in both tables, because the
     * exclusion listener is muted for the whole update and re-enabled in finally, even when a cast
     * fails.
     */
    @Override
    public void setSelectedGeschaeftsobjekte(List<? extends Geschaeftsobjekt> objects)
    {
        this.mExcludeSelectionListener.mEnable = false;
        try
        {
            ListSelectionModel lsmOld = tableOld.getSelectionModel();
            ListSelectionModel lsmNew = tableNew.getSelectionModel();
            // The adjusting flag batches the clears and additions; listeners see the final state
            // when the flag is reset at the end of the try block.
            lsmOld.setValueIsAdjusting(true);
            lsmNew.setValueIsAdjusting(true);
            lsmOld.clearSelection();
            lsmNew.clearSelection();

            for (Object element : objects)
            {
                // Every element must be a Geschaeftsobjekt, or the cast throws; each object is
                // selected in at most one table, and the lower table wins when both contain it.
                Geschaeftsobjekt obj = (Geschaeftsobjekt) element;
                int viewRowIndex = getRowIndexFor(obj, tableOld, tableModelOld);
                if (viewRowIndex >= 0)
                {
                    lsmOld.addSelectionInterval(viewRowIndex, viewRowIndex);
                }
                else
                {
                    viewRowIndex = getRowIndexFor(obj, tableNew, tableModelNew);
                    if (viewRowIndex >= 0)
                    {
                        lsmNew.addSelectionInterval(viewRowIndex, viewRowIndex);
                    }
                }
            }
            lsmOld.setValueIsAdjusting(false);
            lsmNew.setValueIsAdjusting(false);
        }
        finally
        {
            this.mExcludeSelectionListener.mEnable = true;
        }
    }

    /**
     * Searches the upper table first and falls back to the lower one, the reverse of the selection
     * methods' order; an object found in neither table starts no edit.
     */
    @Override
    public void startEditing(Geschaeftsobjekt obj)
    {
        JTable table = tableNew;
        int viewRowIndex = getRowIndexFor(obj, table, tableModelNew);
        if (viewRowIndex < 0)
        {
            table = tableOld;
            viewRowIndex = getRowIndexFor(obj, table, tableModelOld);
        }
        if (viewRowIndex >= 0)
        {
            TableUtil.startEditing(table, viewRowIndex);
        }
    }

    /**
     * Returns the view row index whose model row holds an object equal to obj, or -1 for null or
     * no match. Each view index is mapped through the table's sorting, so the result can be passed
     * straight to the JTable selection calls. The search is linear in the row count.
     */
    private int getRowIndexFor(Geschaeftsobjekt obj, JTable table,
            GeschaeftsobjektTableModel<?> tableModel)
    {
        if (obj == null)
        {
            return -1;
        }
        int count = tableModel.getRowCount();
        for (int i = 0; i < count; i++)
        {
            int modelRowIndex = TableUtil.mapRowIndexToModel(i, table);
            if (obj.equals(tableModel.getGeschaeftsobjekt(modelRowIndex)))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     * 
     * Ist die Prüfung der Checkrows abgeschaltet (siehe
     * {@link #setCheckRowsEnabled(boolean)}), wird implizit
     * <code>true</code> geliefert, sofern gerade nicht editiert wird.
     */
    @Override
    public final boolean isInputTerminated(StringBuilder candidate)
    {
        // An open cell editor in either table counts as unfinished input and is reported by title
        // only, before any row check runs.
        if (tableNew.isEditing() || tableOld.isEditing())
        {
            candidate.append(getTitle());
            return false;
        }
        if (mCheckRowsEnabled && this.isEditable())
        {
            StringBuilder builder = new StringBuilder();
            // The upper table is checked first; the lower one is checked only while it is still
            // visible, so rows of a hidden lower table never block input.
            if (tableModelNew.getMasterRow().supportsCheckRow()
                    && !tableModelNew.checkRows(builder, this))
            {
                candidate.append(getTitle()).append(" - ").append(builder);
                return false;
            }
            if (this.isVisibleOld() && tableModelOld.getMasterRow().supportsCheckRow()
                    && !tableModelOld.checkRows(builder, this))
            {
                candidate.append(getTitle()).append(" - ").append(builder);
                return false;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @return true, wenn gerade nicht editiert wird oder das Editieren der
     *         aktuellen Zelle beendet werden konnte
     */
    @Override
    public boolean stopEditing()
    {
        // At most one table's editor is stopped: the upper table is asked first, and the lower one
        // only when the upper one is not editing.
        boolean stopped;
        if (tableNew.isEditing())
        {
            stopped = tableNew.getCellEditor().stopCellEditing();
        }
        else if (tableOld.isEditing())
        {
            stopped = tableOld.getCellEditor().stopCellEditing();
        }
        else
        {
            stopped = true;
        }
        return stopped;
    }

    /**
     * Eine {@link GeschaeftsobjektViewSelectionModel}-Implementierung
     * auf Basis einer der beiden Tabellen.
     */
    private class MyGeschaeftsobjektViewSelectionModel implements GeschaeftsobjektViewSelectionModel<G>
    {
        private final GeschaeftsobjektTableModel<G> tableModel;
        private final JTable table;

        public MyGeschaeftsobjektViewSelectionModel(final JTable table, final GeschaeftsobjektTableModel<G> tableModel)
            {
            this.tableModel = tableModel;
            this.table = table;
            }

        @Override
        public GeschaeftsobjektViewController<? extends G> getSelectedGeschaeftsobjektViewController()
            {
            // Works on view rows, so a selection of zero or several rows yields null rather than
            // an arbitrary choice.
            int[] selected = table.getSelectedRows();
            if(selected.length != 1){
                return null;
                }
            final int viewRowIndex = selected[0];
            final int modelRowIndex = TableUtil.mapRowIndexToModel(viewRowIndex, table);
            return tableModel.getViewController(modelRowIndex);
            }

        @Override
        public GeschaeftsobjektViewController<? extends G>[] getSelectedGeschaeftsobjektViewControllers()
            {
            // Rows whose model returns no controller are skipped, so the array can be shorter than
            // the number of selected rows.
            int[] selected = TableUtil.mapSelectedRowsToModel(table);
            ArrayList<GeschaeftsobjektViewController<?>> result = new ArrayList<>(selected.length);
            for (final int modelRowIndex : selected)
                {
                GeschaeftsobjektViewController<?> vc = tableModel.getViewController(modelRowIndex);
                if(vc != null)
                    result.add(vc);
                }
            GeschaeftsobjektViewController<? extends G>[] ret= new GeschaeftsobjektViewController[result.size()];
            result.toArray(ret);
            return ret;
            }
    }

    /**
     * Listener, mit dem gesichert wird, dass nicht in beiden Tabellen
     * gleichzeitig selektiert ist.
     */
    private class MySelectionListener implements ListSelectionListener
    {
        /**
         * Guards against re-entry: clearing the other table fires this listener again, and without
         * the guard that nested event would clear the table the user just selected in.
         */
        private boolean mEnable = true;

        @Override
        public void valueChanged(ListSelectionEvent event)
        {
            if (!mEnable)
            {
                return;
            }
            mEnable = false;
            try
            {
                Object source = event.getSource();
                // The source is compared both with the table and with its selection model, because
                // the event may come from either.
                if (tableNew.equals(source) || tableNew.getSelectionModel().equals(source))
                {
                    tableOld.clearSelection();
                }
                else if (tableOld.equals(source) || tableOld.getSelectionModel().equals(source))
                {
                    tableNew.clearSelection();
                }
            }
            finally
            {
                mEnable = true;
            }
        }
    }

    /**
     * Builds the view from two row adapter classes and one shared parameter, which is null when
     * the three-argument constructor is used.
     */
    public static class Factory<G extends Geschaeftsobjekt>
        implements
            GeschaeftsobjektSetViewFactory<G>
    {
        private final Class<? extends GeschaeftsobjektRowAdapter<? super G>> clazzOld;
        private final Class<? extends GeschaeftsobjektRowAdapter<? super G>> clazzNew;
        private final Object param;
        private final String myTitle;

        public Factory(Class<? extends GeschaeftsobjektRowAdapter<? super G>> oldC,
                Class<? extends GeschaeftsobjektRowAdapter<? super G>> newC,
                String title)
        {
            this.clazzOld = oldC;
            this.clazzNew = newC;
            this.param = null;
            this.myTitle = title;
        }

        public Factory(Class<? extends GeschaeftsobjektRowAdapter<? super G>> oldC,
                Class<? extends GeschaeftsobjektRowAdapter<? super G>> newC, Object param,
                String title)
        {
            this.clazzOld = oldC;
            this.clazzNew = newC;
            this.param = param;
            this.myTitle = title;
        }

        @Override
        public DoubleGeschaeftsobjektTable<G> createGeschaeftsobjektSetView(GeschaeftsobjektSet<G> set,
                GenericGeschaeftsobjektController<?> goController,
                boolean wantEdit)
        {
            // Both row adapter factories get the same param; only the adapter class differs
            // between the lower and the upper table.
            GeschaeftsobjektRowAdapterFactory<? super G> factoryOld = new GeschaeftsobjektRowAdapterFactory<G>(
                    clazzOld, param);
            GeschaeftsobjektRowAdapterFactory<? super G> factoryNew = new GeschaeftsobjektRowAdapterFactory<G>(
                    clazzNew,  param);
            DoubleGeschaeftsobjektTable<G> result = new DoubleGeschaeftsobjektTable<G>(
                    myTitle, set, factoryOld, factoryNew, wantEdit);
            // The button pane is set before configureTable runs and before any display component
            // exists, so it is always included in the panel.
            result.initButtonPane(goController.getButtonPane());
            this.configureTable(result);
            return result;
        }

        /**
         * Hook called on each new table after the button pane is set; subclasses can override it
         * to adjust the table before it is returned.
         */
        protected void configureTable(DoubleGeschaeftsobjektTable<G> table)
        {
            // Do nothing
        }
    }
}
