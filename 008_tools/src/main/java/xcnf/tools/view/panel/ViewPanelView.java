/*
 * Swing panel over the list of XCNF views that adds, copies, deletes and renames views. Names from
 * ViewNameDialog pass through checkName, which requires a single identifier not already in
 * XCNF_VIEW, and the dialog reopens until a name passes or the user cancels. Copy runs
 * ViewChangeLogs in a background transaction. Delete and rename run inside
 * ViewContexts.applyInTransaction over each TABLES entry. After a change the panel refreshes and
 * reselects the affected row.
 */
package xcnf.tools.view.panel;

import java.awt.Frame;
import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.swing.Cancellable;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.dialog.ViewNameDialog;
import xcnf.core.util.Utilities;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.query.Condition;
import xcnf.tools.view.changelog.ViewChangeLogs;

public final class ViewPanelView extends SimpleViewPanel {
	private static final long serialVersionUID = 1L;

	private enum Column {
		VIEW_NAME,
		MASTER_VIEW,
		DETAIL_VIEW
	}//Column

	/**
	 * Pairs a table with the column that refers to a view by name. XCNF_LINK appears twice, so
	 * references in both the master and the detail column are covered.
	 */
	private record Table(String tableName, String viewNameColumnName) {}

	/**
	 * renameView updates every entry. deleteView deletes by every entry except XCNF_BUTTON, which
	 * goes through deleteViewFromXButton so that pane positions stay contiguous.
	 */
	private static final Table[] TABLES = {
		new Table("XCNF_BUTTON", Column.VIEW_NAME.name()),
		new Table("XCNF_COLUMN", Column.VIEW_NAME.name()),
		new Table("XCNF_COLUMN_CAP", Column.VIEW_NAME.name()),
		new Table("XCNF_KEY", Column.VIEW_NAME.name()),
		new Table("XCNF_KEYLIST", Column.VIEW_NAME.name()),
		new Table("XCNF_LINK", Column.MASTER_VIEW.name()),
		new Table("XCNF_LINK", Column.DETAIL_VIEW.name()),
		new Table("XCNF_LINK_COLUMN", Column.MASTER_VIEW.name()),
		new Table("XCNF_PROPERTY", Column.VIEW_NAME.name()),
		new Table("XCNF_SELECT", Column.VIEW_NAME.name()),
		new Table("XCNF_TAB", Column.VIEW_NAME.name()),
		new Table("XCNF_TABLE", Column.VIEW_NAME.name()),
		new Table("XCNF_VIEW", Column.VIEW_NAME.name()),
		new Table("XCNF_VIEW_CAP", Column.VIEW_NAME.name()),
		new Table("XCNF_VIEW_LAYOUT", Column.VIEW_NAME.name()),
		new Table("XCNF_PARAMETER", Column.VIEW_NAME.name())
	};//TABLES

	/**
	 * Built on the first button deletion and then reused, together with the two cached column
	 * indexes.
	 */
	private ViewModel myXButtonModel;
	private int buttonLabelIndex;
	private int appNameIndex;

	public int doInsert() {
		stopEditing();

		return updaterBackedInsert();
	}//doInsert()


	/**
	 * Returns -1 when the user cancels. Otherwise it inserts and selects a row, then sets its
	 * VIEW_NAME and returns the model row.
	 */
	private int updaterBackedInsert() {
		final String viewName = promptViewNameUntilCheckSucceedsOrUserAborts();
		if( viewName == null ) {
			return -1;
		}

		final ViewModel viewModel = getViewModel();

		final int row = viewModel.insertRow();
		ViewPanels.selectModelRowOf(this, row, true);
		final int nameIndex = ViewModels.findColumn( viewModel,  Column.VIEW_NAME.name() );
		viewModel.setValueAt( viewName,  row,  nameIndex );

		return row;
	}//updaterBackedInsert()


	/**
	 * A null result from the dialog means cancel. A name that fails checkName reopens the dialog
	 * empty.
	 */
	private String promptViewNameUntilCheckSucceedsOrUserAborts() {
		final Frame parentFrame = Utilities.getParentFrame(this);
		String newViewName;
		do {
			newViewName = ViewNameDialog.open( parentFrame,  (String) null );
			if( newViewName == null ) {
				return null;
			}

			newViewName = checkName(newViewName);
		} while( newViewName == null  );

		return newViewName;
	}//promptViewNameUntilCheckSucceedsOrUserAborts()


	protected int doInsertCopy() {
		if( !stopEditing() || ViewPanels.getSelectedRowCount(this) == 0 ) {
			return -1;
		}

		final ViewModel model = getCnfTable().getModel();

		final int row = ViewPanels.selectedModelRowOf(this);
		final String name = ViewModels.getValueAt(model, row, Column.VIEW_NAME.name(), String.class);
		String suggestedName = null;

		// Tries NAME_KOPIE, then NAME_KOPIE_2, NAME_KOPIE_3 and so on, checking silently. If
		// ORDERS_KOPIE exists, the suggestion becomes ORDERS_KOPIE_2. A silent SQL error returns
		// the unchecked name, which also ends the loop.
		int count = 1;
		while( suggestedName == null ) {
			suggestedName = checkName(name + "_KOPIE" + (count == 1 ? "" : "_" + count),  true);
			++count;
		}

		final Frame parentFrame = Utilities.getParentFrame(this);
		String checkedName;
		do {
			checkedName = ViewNameDialog.open(parentFrame, suggestedName);
			if( checkedName == null ) {
				return -1;
			}

			checkedName = checkName(checkedName);
		} while( checkedName == null );

		final String newName = checkedName;
		try {
			// The copy runs as a transactional background task. A failure arrives as an
			// ExecutionException, which is reported, and the method returns -1.
			SwingWorkers.doInBackground( new ViewContexts.TransactionalFunction<Cancellable, Void>( getViewContext() ) {
				@Override
				public Void applyInTransaction(final Cancellable cancellable) throws Exception {
					ViewChangeLogs.duplicateViewInTransaction( getViewContext(),  name,  newName );
					return null;
				}//applyInTransaction
			} );
		}
		catch( final ExecutionException exc ) {
			Global.err(getViewContext(), "Duplizieren fehlgeschlagen", exc);
			return -1;
		}

		// The copy is found by name only after the refresh reloads the list. If it is not found,
		// -1 is returned and nothing is selected.
		refresh(false, true, Condition.of());
		final int insertedRow = ViewModels.findRowByStringValue(model, Column.VIEW_NAME.name(), newName);
		if( insertedRow != -1 ) {
			ViewPanels.selectModelRowOf(this, insertedRow, true);
		}
		return insertedRow;
	}//doInsertCopy()


	/**
	 * Returns -1 when nothing is done, otherwise 0. Errors during the deletion itself are reported
	 * inside deleteSelectedViewsTransactional rather than through the return value.
	 */
	protected int doDelete(final boolean usrWarning) {
		if( !stopEditing() ) {
			return -1;
		}

		final int[] selected = ViewPanels.selectedModelRowsOf(this);
		if( selected.length == 0 ) {
			return -1;
		}

		final Object[] options = { Labels.deleteLabel(), Labels.cancelLabel() };
		final boolean multiple = selected.length > 1;
		final String title = Labels.deleteLabel();
		// Builds the German prompt. With 3 rows it reads "3 ausgewählte XCNF-Views", with one row
		// "Ausgewählte XCNF-View", and the delete-view label follows.
		final String message = (multiple ? Integer.toString(selected.length) + " a" : "A") + "usgew\u00e4hlte XCNF-View" + (multiple ? "s" : "") + Labels.deleteViewLabel();
		final int answer = JOptionPane.showOptionDialog(this, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
		// Only the first option, the delete label, proceeds. Cancel or closing the dialog returns
		// -1.
		if( answer != JOptionPane.YES_OPTION ) {
			return -1;
		}

		final ViewModel model = getCnfTable().getModel();
		final int nameIndex = model.findColumn("VIEW_NAME");
		deleteSelectedViewsTransactional(model, nameIndex, selected);
		refresh(false, true, Condition.of());
		return 0;
	}//doDelete()


	private void deleteSelectedViewsTransactional(final ViewModel model, final int nameIndex, final int[] selected) {
		try {
			// Every selected view is deleted in one transaction call. The first exception stops
			// the remaining views and is reported here.
			ViewContexts.applyInTransaction( model.getViewContext(),  dataSource -> deleteSelectedViews(model, nameIndex, selected) );
		}
		catch( final Exception failure ) {
			Global.err( getViewContext(), "Failed to delete selected views.",  failure );
		}
		return;
	}//deleteSelectedViewsTransactional()


	private Void deleteSelectedViews(final ViewModel model, final int nameIndex, final int[] selected) throws ViewPanelViewException {
		for( int i = selected.length - 1; i >= 0; --i ) {
			deleteView(model, nameIndex, selected[i]);
		}
		return null;
	}//deleteSelectedViews()


	private void deleteView(final ViewModel model, final int nameIndex, final int row) throws ViewPanelViewException {
		final String viewName = (String) model.getValueAt(row, nameIndex);
		// Must run before the TABLES loop. Its subquery finds the link columns through the
		// XCNF_LINK rows where this view is the detail, and the loop deletes those rows.
		deleteFromXcnfLinkColumnBeforeDeletionFromXcnfLink(viewName);
		for( final Table table: TABLES ) {
			final String tableName = table.tableName();
			if( "XCNF_BUTTON".equals(tableName) ) {
				deleteViewFromXButton(viewName);
			}
			else {
				try {
					final String columnNameForColumnToReferViewByName = table.viewNameColumnName();
					SqlExecutor.executeCmd(
							getViewContext(),
							"delete from " + tableName + " where " + columnNameForColumnToReferViewByName + "=?",
							new Object[] {viewName}
					);
				}
				catch( final SQLException failure ) {
					throw new ViewPanelViewException("can't delete in table " + tableName, failure);
				}
			}
		}
		return;
	}//deleteView()


	private void deleteFromXcnfLinkColumnBeforeDeletionFromXcnfLink(final String detailViewName) throws ViewPanelViewException {
		try {
			SqlExecutor.executeCmd(
					getViewContext(),
					"delete from xcnf_link_column lc where exists (select 1 from xcnf_link l where l.DETAIL_VIEW=? and l.MASTER_VIEW=lc.MASTER_VIEW and l.LINK_NAME=lc.LINK_NAME)",
					new Object[] {detailViewName}
			);
		}
		catch( final SQLException failure ) {
			throw new ViewPanelViewException("can't delete XCNF link columns", failure);
		}
		return;
	}//deleteFromXcnfLinkColumnBeforeDeletionFromXcnfLink()


	private void deleteViewFromXButton(final String name) throws ViewPanelViewException {
		if( myXButtonModel == null ) {
			try {
				myXButtonModel = ViewModelGenerator.generator(getViewContext())
						.viewName("XButton")
						.noData()
						.generateViewModel();
				buttonLabelIndex = myXButtonModel.findColumn("BUTTON_LABEL");
				appNameIndex = myXButtonModel.findColumn("APP_NAME");
			}
			catch( final ViewGeneratorException exc ) {
				throw new ViewPanelViewException("can't make view XButton", exc);
			}
		}

		try {
			// Loads this view's buttons. For each one, its pane_pos is read before the row is
			// deleted, because the row is gone afterwards. Then later buttons of the same app move
			// up by one: positions 1, 2 and 3, with 2 removed, become 1 and 2.
			myXButtonModel.refresh( Condition.of("VIEW_NAME=?", name) );
			final int rows = myXButtonModel.getRowCount();
			for( int i = 0; i < rows; ++i ) {
				final String buttonLabel = (String) myXButtonModel.getValueAt(i,  buttonLabelIndex);
				final String appName = (String) myXButtonModel.getValueAt(i,  appNameIndex);
				final Integer panePos = SqlExecutor.selectSingleValue(
						getViewContext(),
						"select pane_pos from xcnf_button where app_name=? and button_label=?",
						Integer.class,
						new Object[] {appName, buttonLabel}
				);

				SqlExecutor.executeCmd(
						getViewContext(),
						"delete from xcnf_button where  app_name=? and button_label=?",
						new Object[] {appName, buttonLabel}
				);
				SqlExecutor.executeCmd(
						getViewContext(),
						"update xcnf_button set pane_pos=pane_pos-1 where app_name=? and pane_pos>?",
						new Object[] {appName, panePos}
				);
			}
		}
		catch( final IOException | SQLException failure ) {
			throw new ViewPanelViewException("can't remove " + name + " from XButton", failure);
		}
		return;
	}//deleteViewFromXButton()


	/**
	 * The first dialog is pre-filled with the current name, and retries open empty. All tables are
	 * updated in one transaction, and the list is then refreshed and the renamed row reselected by
	 * its new name.
	 */
	public final void rename() {
		if( !stopEditing() || ViewPanels.getSelectedRowCount(this) == 0 ) {
			return;
		}

		ViewModel model = getCnfTable().getModel();
		final int nameIndex = ViewModels.findColumn( model,  "VIEW_NAME" );
		final int selectedModelRow = ViewPanels.selectedModelRowOf(this);
		final String viewName = ViewModels.getValueAt(model, selectedModelRow, nameIndex, String.class);
		final Frame parentFrame = Utilities.getParentFrame(this);
		String newName = ViewNameDialog.open(parentFrame, viewName);
		if( newName == null ) {
			return;
		}

		newName = checkName(newName);
		while( newName == null ) {
			newName = ViewNameDialog.open(parentFrame, (String) null);
			if( newName == null ) {
				return;
			}
			newName = checkName(newName);
		}

		try {
			final String newViewName = newName;
			ViewContexts.applyInTransaction( getViewContext(),  dataSource -> renameView(viewName, newViewName) );
		}
		catch( final Exception failure ) {
			Global.err(getViewContext(), "rename failed (new name: '" + newName + "' old name: '" + viewName + "')", failure);
			return;
		}

		// The model is fetched again after the refresh, and the row is looked up there by the new
		// name.
		refresh(false, true, Condition.of());
		model = getCnfTable().getModel();
		final int row = ViewModels.findRowByStringValue(model, nameIndex, newName);
		ViewPanels.selectModelRowOf(this, row, true);
		return;
	}//rename()


	/**
	 * Rewrites the name column of every TABLES entry from the old name to the new one. The first
	 * SQL failure stops the loop.
	 */
	private Void renameView(final String oldViewName, final String newViewName) throws ViewPanelViewException {
		for( final Table table: TABLES ) {
			try {
				final String sql =
					"update " + table.tableName() +
					" set " + table.viewNameColumnName() + "=? where " + table.viewNameColumnName() + "=?";
				SqlExecutor.executeCmd(
						getViewContext(),
						sql,
						new Object[] {newViewName, oldViewName}
				);
			}
			catch( final SQLException exc ) {
				throw new ViewPanelViewException("can't rename in table " + table.tableName(), exc);
			}
		}
		return null;
	}//renameView()


	/**
	 * The non-silent check shows a dialog for a rejected or already used name.
	 */
	private String checkName(final String viewName) {
		return checkName(viewName,  false);
	}//checkName()


	/**
	 * Returns the trimmed name if its syntax is accepted and no XCNF_VIEW row already uses it,
	 * otherwise null. silent suppresses the dialogs. An SQL error is reported and gives null, or
	 * the unchecked trimmed name when silent.
	 */
	private String checkName(final String viewName, final boolean silent) {
		final String checkedViewName = checkNameSyntax(viewName);

		if( checkedViewName == null ) {
			invalidViewName(silent);
			return null;
		}

		try {
			// A count above zero means another view already uses the name.
			if( SqlExecutor.selectSingleValue(
					getViewContext(),
					"select count(*) from xcnf_view where view_name=?",
					Integer.class,
					new Object[] {checkedViewName}
			) <= 0 ) {
				return checkedViewName;
			}

			if( !silent ) {
				JOptionPane.showMessageDialog(getComponent(), "View '" + checkedViewName + "' existiert bereits", "Eingabe-Fehler", JOptionPane.INFORMATION_MESSAGE);
			}
			return null;
		}
		catch( final SQLException failure ) {
			Global.err(getViewContext(), failure);
			return silent ? checkedViewName : null;
		}
	}//checkName()


	/**
	 * The trimmed name is accepted only if it parses as a single identifier. The trimmed form is
	 * what gets returned and stored.
	 */
	private static String checkNameSyntax(final String viewName) {
		if( viewName == null ) {
			return null;
		}
		final String checkedViewName = viewName.trim();
		// The trimmed text is tokenized and must give exactly one IDENTIFIER symbol followed by
		// END. Any further symbol after the identifier rejects the name.
		final Stream str = new Stream("");
		str.parse(checkedViewName);

		Symbol sym = str.nextSymbol();
		if( sym.getType() != Symbol.IDENTIFIER ) {
			return null;
		}
		sym = str.nextSymbol();
		if( sym.getType() != Symbol.END ) {
			return null;
		}
		return checkedViewName;
	}//checkNameSyntax()


	private void invalidViewName(final boolean silent) {
		if( !silent ) {
			JOptionPane.showMessageDialog(getComponent(), "Name f\u00fcr XCNF-View nicht zul\u00e4ssig.", "Eingabe-Fehler", JOptionPane.INFORMATION_MESSAGE);
		}
	}//invalidViewName()
}//ViewPanelView
