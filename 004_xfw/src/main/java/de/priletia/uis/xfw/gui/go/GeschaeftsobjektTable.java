package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeEvent;
import de.priletia.uis.xfw.go.impl.GOSetAdapter;
import de.priletia.uis.xfw.gui.SortedJTableX;
import de.priletia.uis.xfw.gui.TableFilterField;
import de.priletia.uis.xfw.gui.TableUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Diese Klasse bietet eine tabellarische Ansicht von Geschäftsobjekten.
 *
 * @param <G> Der Typ des Geschäftsobjektes, welches durch die Tabelle angezeigt
 *     wird.
 */
public class GeschaeftsobjektTable<G extends Geschaeftsobjekt> implements
		GeschaeftsobjektSetView<G> {

	private GeschaeftsobjektSet<G> myGOSet;

	/** wantEdit kann fuer edible Widgets (z.Bsp Tables) unterschiedlich sein. */
	private boolean mWantEdit;

	private ButtonPane buttonPane;

	private final JTable table;

	private final JScrollPane tablePanel;

	private final String title;

	private final GeschaeftsobjektTableModel<G> tableModel;

	private GeschaeftsobjektViewSelectionModel<G> goSelMo = new MyGeschaeftsobjektViewSelectionModel();

	protected final boolean wantSortedTable;

	private boolean mEnsureSelectionVisible = true;

	/**
	 * -1 means no preferred location. setModel then leaves the scroll position alone.
	 */
	private float preferredViewportLocation = -1;

	private final MySelectionListener selectionListener = new MySelectionListener();

	private GOSetViewModelChangeListener<G> modelChangeListener;

	private boolean wantFilter;

	private TableFilterField filterField;

	private JPanel filterPanel;

	private boolean mCheckRowsEnabled = true;

	private JPanel mDisplayComponent;

	/**
	 * Erzeugt eine neue GeschaeftsobjektTable.
	 *
	 * @param title Der Titel der Tabelle.
	 * @param set Die Menge der Geschäftsobjekte, die angezeigt werden soll.
	 * @param rowAdapterClass Die zum Geschäftsobjekt passende Zeilen-Klasse.
	 * @param wantEdit {@code true}, wenn die Tabelle editierbar sein soll,
	 *        ansonsten {@code false}.
	 */
	public GeschaeftsobjektTable(String title,
	        GeschaeftsobjektSet<G> set,
			Class<? extends GeschaeftsobjektRowAdapter<? super G>> rowAdapterClass, boolean wantEdit) {
		// Tables built through these constructors are always sortable.
		this(title, set,
		        new GeschaeftsobjektRowAdapterFactory<G>(rowAdapterClass), wantEdit,
		        true);
	}

	/**
	 * Erzeugt eine neue GeschaeftsobjektTable.
	 *
	 * @param title Der Titel der Tabelle.
	 * @param set Die Menge der Geschäftsobjekte, die angezeigt werden soll.
	 * @param rowAdapterFactory Die zum Geschäftsobjekt passende Zeilen-Fabrik.
	 * @param wantEdit {@code true}, wenn die Tabelle editierbar sein soll,
	 *        ansonsten {@code false}.
	 */
	public GeschaeftsobjektTable(String title, GeschaeftsobjektSet<G> set,
	        GeschaeftsobjektRowAdapterFactory<? super G> rowAdapterFactory, boolean wantEdit) {
		this(title, set, rowAdapterFactory, wantEdit, true);
	}

	/**
	 * Erzeugt eine neue GeschaeftsobjektTable.
	 *
	 * @param title Der Titel der Tabelle.
	 * @param set Die Menge der Geschäftsobjekte, die angezeigt werden soll.
	 * @param rowAdapterFactory Die zum Geschäftsobjekt passende Zeilen-Fabrik.
	 * @param wantEdit {@code true}, wenn die Tabelle editierbar sein soll,
	 *        ansonsten {@code false}.
	 * @param wantSortedTable {@code true}, wenn ein sortierbare Tabelle
	 *        erzeugt werden soll.
	 */
	public GeschaeftsobjektTable(String title, GeschaeftsobjektSet<G> set,
	        GeschaeftsobjektRowAdapterFactory<? super G> rowAdapterFactory, boolean wantEdit,
			boolean wantSortedTable) {
		myGOSet = set;
		mWantEdit = wantEdit;
		this.title = title;
		this.wantSortedTable = wantSortedTable;

		tableModel = new GeschaeftsobjektTableModel<G>(wantEdit,
		        GOSetAdapter.adapt(set), rowAdapterFactory);
		// The model needs this view before the table exists, and column widths can only be applied
		// once the table is created.
		tableModel.setGOSetView(this);
		table = createTable(tableModel, this.wantSortedTable);
		table.getSelectionModel().addListSelectionListener(selectionListener);
		table.setSurrendersFocusOnKeystroke(true);
		tableModel.defaultColumnWidths(table);

		// This is the initial preferred viewport size. The surrounding layout can enlarge it.
		table.setPreferredScrollableViewportSize(new Dimension(300, 40));

		tablePanel = new JScrollPane();
		tablePanel
		        .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tablePanel.setViewportView(table);
		tablePanel.updateUI();
	}

	/**
	 * The display component is built once and cached, so initButtonPane, initFilterPanel and
	 * setWantFilter only take effect if called before the first getDisplayComponent().
	 */
	public final void initButtonPane(ButtonPane buttonPane) {
		this.buttonPane = buttonPane;
	}

	public final void initFilterPanel(JPanel filterPanel,
	        TableFilterField filterField) {
		this.filterPanel = filterPanel;
		this.filterField = filterField;
	}

	public final void setWantFilter(boolean wantFilter) {
		this.wantFilter = wantFilter;
	}

	public final boolean getWantFilter() {
		return wantFilter;
	}

	private JPanel createDisplayComponent() {
		JPanel displayComponent = new JPanel();
		displayComponent.setLayout(new BoxLayout(displayComponent,
				BoxLayout.Y_AXIS));

		JPanel helpPanel = new JPanel(new BorderLayout());
		helpPanel.add(tablePanel, BorderLayout.CENTER);

		if (buttonPane != null) {
			helpPanel.add(buttonPane, BorderLayout.SOUTH);
			// The button pane is only visible while the table is editable. setEditable keeps this
			// in sync later.
			buttonPane.setVisible(mWantEdit);
		}

		// Falls explizit ein Filterfeld gesetzt wurde,
		// wird dieses fuer die Darstellung benutzt,
		// ansonsten zur Not ein Standard-Filterfeld erzeugt.
		if (filterField == null && getWantFilter()) {
			filterField = createFilter(table);
		}

		// Damit auch nur einmal das
		// Filterfeld ins Ganze eingebunden wird
		// und dies erst nach erfolgter Kontrolle
		// im Falle einer Neuerzeugung des Filterfelds.
		// Im Falle eines explizit gesetzten Filterfelds
		// (also hier beide Objekte gesetzt), wird
		// angenommen, dass die Hierarchie beim
		// Setzen ueber die init-Methode korrekt aufgebaut
		// sind.
		if (filterPanel == null && filterField != null) {
			JPanel filterPanel = new JPanel(new BorderLayout());
			filterPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
			filterPanel.add(filterField, BorderLayout.EAST);
			helpPanel.add(filterPanel, BorderLayout.NORTH);
			this.filterPanel = filterPanel;
		}

		displayComponent.add(helpPanel);
		displayComponent.setBorder(BorderFactory.createTitledBorder(title));

		return displayComponent;
	}

	public void setCheckRowsEnabled(boolean enable) {
		mCheckRowsEnabled = enable;
	}

	/**
	 * Erzeugt eine neue Filter-Komponente, die über der Tabelle eingebunden
	 * wird.
	 *
	 * @param table die Tabelle, die gefiltert werden soll
	 * @return TableFilterField
	 */
	protected TableFilterField createFilter(JTable table) {
		return new TableFilterField(table, "Filter:");
	}

	/**
	 * Erzeugt eine neue Tabelle.
	 *
	 * @param model Das Tabellen-Modell.
	 * @param sortable {@code true}, wenn die Tabelle sortierbare sein soll.
	 * @return Die erzeugte Tabelle.
	 */
	protected JTable createTable(TableModel model, boolean sortable) {
		return new SortedJTableX(model, sortable);
	}

	@Override
	public final String getTitle() {
		return title;
	}

	/**
	 * Liefert die Tabelle zurück, die diese GeschaeftsobjektTable repraesentiert.
	 *
	 * @return Die Tabelle.
	 */
	public final JTable getTable() {
		return this.table;
	}

	/**
	 * Liefert die ButtonPane zurück, welches dieser GeschaeftsobjektTable zugeordnet
	 * wurde, oder <code>null</code>, falls keine solche existiert.
	 *
	 * @return Die ButtonPane.
	 */
	public final ButtonPane getButtonPane() {
		return this.buttonPane;
	}

	/**
	 * Liefert die JPanel zurück, welches dieser GeschaeftsobjektTable zugeordnet
	 * wurde, oder <code>null</code>, falls keine solche existiert.
	 *
	 * @return Die Filter-Panel.
	 */
	public final JPanel getFilterPanel() {
		// The filter panel may only be created while the display component is built, so that is
		// forced first. Otherwise this could return null even though a filter is wanted.
		this.getDisplayComponent();
		return this.filterPanel;
	}

	/**
	 * Deaktiviert den Filter der Tabelle, sofern eine
	 * zugeordnete Filter-Komponente existiert und dieser
	 * aktiviert ist sowie einen String ungleich dem leeren String
	 * zur Filterung enthält.
	 */
	public void deactivateFilter() {
		if (this.filterField != null && this.filterField.isActiveAndNotEmpty()) {
			this.filterField.setActivated(false);
		}
	}

	@Override
	public void setEditable(boolean wantEdit) {
		mWantEdit = wantEdit;
		tableModel.setIsEditable(wantEdit);

		if (buttonPane != null) {
			buttonPane.setVisible(mWantEdit);
		}
	}

	@Override
	public final void setModel(GeschaeftsobjektSet<G> set) {
		// Selection events caused by swapping and re-sorting the data are muted, so
		// selectionChanged is not reported for intermediate states. The finally block re-enables
		// the listener even if the swap throws.
		selectionListener.mEnabled = false;
		try {
			if (modelChangeListener != null) {
				modelChangeListener.preSetModel(this);
			}

			// Visible rows and the row count are taken before the data is replaced, because
			// afterwards they describe the new set. They are only captured once a viewport
			// location has been set, since -1 means no preference.
			int[] visibleRows = (preferredViewportLocation < 0) ? null : TableUtil
					.getVisibleRows(table);
			int prevRowCount = table.getRowCount();

			myGOSet = set;
			tableModel.setGOSetAdapter(GOSetAdapter.adapt(set));

			handleColumnsVisibility();

			// The data change is fired after column visibility is updated, and the sort is
			// re-applied afterwards so the new rows follow the current sort order.
			tableModel.fireTableDataChanged();
			TableUtil.sort(table);

			if (visibleRows != null) {
				handleViewportLocation(visibleRows, prevRowCount);
			}

			if (modelChangeListener != null) {
				modelChangeListener.postSetModel(this);
			}
		} finally {
			selectionListener.mEnabled = true;
		}
	}

	@Override
	public final void load() {
		// empty
	}

	@Override
	public final void save() {
		// empty
	}

	@Override
	public final GeschaeftsobjektSet<G> getGeschaeftsobjektSet() {
		return myGOSet;
	}

	@Override
	public final G getSelectedGeschaeftsobjekt() {
		final GeschaeftsobjektViewController<? extends G> vc =
		        getGeschaeftsobjektViewSelectionModel()
		                .getSelectedGeschaeftsobjektViewController();
		// Returns null whenever not exactly one row is selected.
		return vc == null ? null : vc.getGeschaeftsobjekt();
	}

	@Override
	public final List<G> getSelectedGeschaeftsobjekte() {
		final GeschaeftsobjektViewController<? extends G>[] vc =
		        getGeschaeftsobjektViewSelectionModel()
		                .getSelectedGeschaeftsobjektViewControllers();
		final List<G> result = new ArrayList<>(vc.length);
		for (final GeschaeftsobjektViewController<? extends G> element : vc) {
			result.add(element.getGeschaeftsobjekt());
		}
		return result;
	}

	@Override
	public JPanel getDisplayComponent() {
		if (mDisplayComponent == null) {
			mDisplayComponent = createDisplayComponent();
		}
		return mDisplayComponent;
	}

	@Override
	public void detach() {
		// Nichts zu tun
	}

	@Override
	public final boolean isEditable() {
		return mWantEdit;
	}

	/**
	 * Stellt sicher, dass die Zeile des uebergebenen
	 * Geschaeftsobjekts sichtbar ist.
	 * @param obj Das Geschaeftsobjekt.
	 * @param top Soll die Zeile moeglichst oben angezeigt werden?
	 */
	public void ensureVisible(Geschaeftsobjekt obj, boolean top) {
		int viewRowIndex = getRowIndexFor(obj);
		TableUtil.ensureRowVisible(table, viewRowIndex, top);
	}

	@Override
	public void setSelectedGeschaeftsobjekt(Geschaeftsobjekt obj) {
		int viewRowIndex = getRowIndexFor(obj);
		if (viewRowIndex >= 0) {
			table.setRowSelectionInterval(viewRowIndex, viewRowIndex);
			if (mEnsureSelectionVisible) {
				TableUtil.ensureRowVisible(table, viewRowIndex, false);
			}
		} else {
			// A null object, or one not in the view, clears the selection instead of keeping the
			// old one.
			table.clearSelection();
		}
	}

	@Override
	public void setSelectedGeschaeftsobjekte(List<? extends Geschaeftsobjekt> objects) {
		ListSelectionModel lsm = table.getSelectionModel();
		// Marking the selection as adjusting makes MySelectionListener report selectionChanged
		// once, when adjusting ends, instead of once per added row.
		lsm.setValueIsAdjusting(true);
		lsm.clearSelection();
		for (Object element : objects) {
			Geschaeftsobjekt obj = (Geschaeftsobjekt) element;
			int viewRowIndex = getRowIndexFor(obj);
			// Objects without a row in the view are skipped silently. An empty list just clears
			// the selection.
			if (viewRowIndex >= 0) {
				lsm.addSelectionInterval(viewRowIndex, viewRowIndex);
			}
		}
		lsm.setValueIsAdjusting(false);
		if (mEnsureSelectionVisible) {
			TableUtil.ensureSelectionVisible(table);
		}
	}

	@Override
	public void startEditing(Geschaeftsobjekt obj) {
		// wenn das Geschäftobjekt/Zeile editiert wird,
		// dann soll in der gesamten Tabelle alles sichtbar sein..
		deactivateFilter();
		int viewRowIndex = getRowIndexFor(obj);
		if (viewRowIndex >= 0) {
			TableUtil.startEditing(table, viewRowIndex);
		}
	}

	/**
	 * Liefert den Index der View-Row fuer das uebergebene
	 * Geschaeftsobjekt zurueck.
	 * @param obj Das Geschaeftsobjekt.
	 * @return Der Index der View-Row fuer das uebergebene
	 * Geschaeftsobjekt oder -1, falls keine existiert.
	 */
	private int getRowIndexFor(Geschaeftsobjekt obj) {
		if (obj == null) {
			return -1;
		}
		int count = table.getRowCount();
		// This is a linear scan over view rows, matched by equals on the model object, and the
		// first match wins. setSelectedGeschaeftsobjekte therefore costs rows times objects.
		for (int i = 0; i < count; ++i) {
			int modelRowIndex = TableUtil.mapRowIndexToModel(i, table);
			if (obj.equals(tableModel.getGeschaeftsobjekt(modelRowIndex))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void geschaeftsobjektSetChanged(GeschaeftsobjektSetChangeEvent e) {
	}

	@Override
	public GeschaeftsobjektViewSelectionModel<G> getGeschaeftsobjektViewSelectionModel() {
		return goSelMo;
	}

	public class MyGeschaeftsobjektViewSelectionModel implements
			GeschaeftsobjektViewSelectionModel<G> {

		@Override
		public GeschaeftsobjektViewController<? extends G> getSelectedGeschaeftsobjektViewController() {

			final int[] selected = table.getSelectedRows();

			// No selection or a multiple selection both yield null. Only exactly one selected row
			// returns a controller.
			if (selected.length != 1) {
				return null;
			}

			final int viewRowIndex = selected[0];
			final int modelRowIndex =
			        TableUtil.mapRowIndexToModel(viewRowIndex, table);

			final GeschaeftsobjektViewController<? extends G> result =
			        tableModel.getViewController(modelRowIndex);

			return result;
		}

		@Override
		public GeschaeftsobjektViewController<? extends G>[] getSelectedGeschaeftsobjektViewControllers() {

			final int[] selected = TableUtil.mapSelectedRowsToModel(table);
			final ArrayList<GeschaeftsobjektViewController<?>> result = new ArrayList<>(
			        selected.length);
			for (int modelRowIndex : selected) {
				final GeschaeftsobjektViewController<?> vc =
				        tableModel.getViewController(modelRowIndex);
				// Rows without a controller are dropped, so the array can be shorter than the
				// number of selected rows.
				if (vc != null) {
					result.add(vc);
				}
			}
			// A generic array cannot be created directly, so a raw array is used and the cast is
			// unchecked.
			@SuppressWarnings("unchecked")
			GeschaeftsobjektViewController<? extends G>[] ret = new GeschaeftsobjektViewController[result.size()];
			result.toArray(ret);

			return ret;
		}

	}

	/**
	 * Ueberprueft diesen GeschaeftsobjektTable, ob er valide ist.
	 * Editierbare GeschaeftsobjektTable-Instanzen (bei deren Masterrow
	 * {@code supportsCheckRow()} {@code true} liefert)
	 * werden mit Hilfe von {@link GeschaeftsobjektTableModel#checkRows(StringBuilder, GeschaeftsobjektSetView)}
	 * ueberprueft, sofern die Zeilenpruefung aktiviert ist.
	 *
	 * @param candidate Nimmt im Fehlerfall die Beschreibung auf.
	 * @return {@code true}, falls alles in Ordnung.
	 */
	@Override
	public final boolean isInputTerminated(StringBuilder candidate) {
		// A cell still being edited counts as unfinished input. Only the title is appended, with
		// no separator.
		if (table.isEditing()) {
			candidate.append(getTitle());
			return false;
		}

		// With row checks disabled, an editable table is reported as valid without checking its
		// rows.
		if (!mCheckRowsEnabled) {
			return true;
		}

		// Nur editierbare koennen geprueft werden
		// und nur falls die MasterRow sich dafuer entschieden hat.
		if(isEditable() && tableModel.getMasterRow().supportsCheckRow()) {
			// Messages are collected separately so the title is prefixed only when the check
			// fails.
			StringBuilder builder = new StringBuilder();
			if (!tableModel.checkRows(builder, this)) {
				candidate.append(getTitle()).append(" - ").append(builder);
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean stopEditing() {
		if (table.isEditing()) {
			// The editor may refuse to stop, for example on an unparsable value. In that case
			// false is returned and editing continues.
			return table.getCellEditor().stopCellEditing();
		}
		return true;
	}

	public void setModelChangeListener(GOSetViewModelChangeListener<G> listener) {
		modelChangeListener = listener;
	}

	/** Fabrik fuer die Erzeugung von GeschaeftsobjektTables. */
	public static class Factory<G extends Geschaeftsobjekt> implements
			GeschaeftsobjektSetViewFactory<G> {

		private final Class<? extends GeschaeftsobjektRowAdapter<? super G>> clazz;

		private final Object param;

		private final String title;

		private final boolean wantButtons;

		private boolean wantFilter;

		public Factory(
		        Class<? extends GeschaeftsobjektRowAdapter<? super G>> clazz,
		        Object param, String title) {
			this.clazz = clazz;
			this.param = param;
			this.title = title;
			this.wantButtons = true;
		}

		public Factory(
		        Class<? extends GeschaeftsobjektRowAdapter<? super G>> clazz,
		        Object param, String title, boolean wantButtons) {
			this.clazz = clazz;
			this.param = param;
			this.title = title;
			this.wantButtons = wantButtons;
		}

		public final void setWantFilter(boolean wantFilter) {
			this.wantFilter = wantFilter;
		}

		@SuppressWarnings("WeakerAccess")
		public boolean getWantFilter() {
			return wantFilter;
		}

		@Override
		public GeschaeftsobjektTable<G> createGeschaeftsobjektSetView(
		        GeschaeftsobjektSet<G> set,
		        GenericGeschaeftsobjektController<?> goController, boolean wantEdit) {
			GeschaeftsobjektRowAdapterFactory<? super G> factory =
			        new GeschaeftsobjektRowAdapterFactory<G>(clazz, param);
			GeschaeftsobjektTable<G> result =
			        new GeschaeftsobjektTable<G>(title, set, factory, wantEdit);
			if (wantButtons) {
				// When buttons are wanted, goController must not be null.
				result.initButtonPane(goController.getButtonPane());
			}
			// The filter flag is passed on before any display component exists, so it still
			// affects the layout.
			result.setWantFilter(getWantFilter());

			configureTable(result);

			return result;
		}

		/**
		 * This hook runs after construction and setup and before the table is returned. Subclasses
		 * can adjust the table here.
		 */
		protected void configureTable(GeschaeftsobjektTable<G> table) {
			// empty
		}
	}

	public final boolean isEnsureSelectionVisible() {
		return mEnsureSelectionVisible;
	}

	/**
	 * Bestimmt, ob die Zeilenauswahl immer sichbar gemacht werden soll.
	 * @param ensureSelectionVisible true wenn gesetzt, sonst false.
	 */
	public final void setEnsureSelectionVisible(boolean ensureSelectionVisible) {
		mEnsureSelectionVisible = ensureSelectionVisible;
	}

	/**
	 * Stellt ein, wie die Ansicht im Table-Container sein soll:
	 * <ul>
	 * <li>1.0, ganz nach unten !</li>
	 * <li>0.0, ganz nach oben.</li>
	 * <li>alles andere: egal.</li>
	 * </ul>
	 * Die Einstellung wird dann interessant,
	 * wenn sich mit {@link #setModel(GeschaeftsobjektSet)}
	 * das Model wechselt.<br/>
	 * Ebenfalls (annaehernd) sofort wirksam.
	 * @param val Neue Ansicht.
	 */
	public final void setPreferredViewportLocation(float val) {
		preferredViewportLocation = val;
		// Only the exact values 0 and 1 move the view. Any other value, including -1, is stored
		// but scrolls nothing now.
		if (preferredViewportLocation == 0) {
			TableUtil.ensureRowVisible(table, 0, true);
		} else if (preferredViewportLocation == 1) {
			TableUtil.ensureRowVisible(table, table.getRowCount() - 1, false);
		}
	}

	/**
	 * Sorgt dafuer, dass die Sichtbarkeit der Spalten korrekt ist.
	 */
	public final void handleColumnsVisibility() {
		tableModel.handleColumnsVisibility(table);
	}

	private class MySelectionListener implements ListSelectionListener {

		public boolean mEnabled = true;

		@Override
		public void valueChanged(ListSelectionEvent e) {
			if (mEnabled) {
				// Only the final event of a selection change is forwarded, and only when a
				// listener is set.
				if (!e.getValueIsAdjusting() && modelChangeListener != null) {
					modelChangeListener.selectionChanged(GeschaeftsobjektTable.this);
				}
			}
		}
	}

	/**
	 * Nur wichtig bei {@link #setModel(GeschaeftsobjektSet)}.
	 */
	private void handleViewportLocation(int[] visibleRows, int numberOfRows) {

		// visibleRows[0] and [1] are used as the first and last visible view rows of the old data.
		// Example: 50 old rows with rows 40..49 visible means the bottom was visible but not the
		// top, so the view is pinned to the bottom (1) and the new last row is shown. If
		// everything fit, both flags are true and the earlier preference is kept.
		boolean topVisible = visibleRows[0] <= 0;
		boolean bottomVisible = visibleRows[1] == numberOfRows - 1;

		if (topVisible) {
			if (!bottomVisible) {
				this.preferredViewportLocation = 0;
			}
			if (this.preferredViewportLocation == 0) {
				TableUtil.ensureRowVisible(table, 0, true);
			}
		}

		if (bottomVisible) {
			if (!topVisible) {
				this.preferredViewportLocation = 1;
			}
			if (this.preferredViewportLocation == 1) {
				TableUtil.ensureRowVisible(table, table.getRowCount() - 1, false);
			}
		}

	}

}
