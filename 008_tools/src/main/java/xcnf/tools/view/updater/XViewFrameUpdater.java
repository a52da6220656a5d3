/*
 * Before a view model is stored, each new row's VIEW_NAME gets an access-profile row with profile
 * 0 in the XCNF_VIEW_CAP view and a default layout row in xcnf_view_layout. The profile goes
 * through a generated view model that is saved, and the layout goes through a direct parameterized
 * insert. An IO or SQL failure on any row aborts the loop with an UpdaterException, so later new
 * rows get neither insert.
 */
package xcnf.tools.view.updater;

import java.io.IOException;
import java.sql.SQLException;

import xcnf.core.annotation.Internal;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.updater.ConfigurableUpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

@Internal
public final class XViewFrameUpdater extends ConfigurableUpdaterAdapter
{
  /**
   * The layout insert hard-codes profile_nr 0 instead of reading this constant, so the two rows
   * agree only while this stays 0.
   */
  private static final Integer DEFAULT_VIEW_ACCESS_PROFILE = 0;

  @Override
  public void updateBeforeStore(ViewModel model) throws UpdaterException
  {
    updateBeforeStoreForNewRows(model);
  }

  /**
   * Diese Methode fügt für jede neue Zeile ein Zugriffsprofil über die View XCNF_VIEW_CAP
   * und ein Standard-Layout in die Tabelle xcnf_view_layout ein
   */
  private static void updateBeforeStoreForNewRows(ViewModel model) throws UpdaterException
  {
    int rowCount = model.getRowCount();
    for (int i = 0; i < rowCount; i++)
    {
      if (model.isNew(i))
      {
        String viewName = ViewModels.getValueAt(model, i, "VIEW_NAME", String.class);
        try
        {
          insertAccessProfile(model.getViewContext(), "XCNF_VIEW_CAP", DEFAULT_VIEW_ACCESS_PROFILE, viewName);
          insertDefaultViewLayout(model.getViewContext(), viewName);
        }
        catch (IOException | SQLException exc)
        {
          throw new UpdaterException("can't insert profile " + DEFAULT_VIEW_ACCESS_PROFILE + " for view " + viewName, exc);
        }
      }
    }
  }

  static void insertAccessProfile(ViewContext ctx, String profileView, Integer profileNr, String viewName) throws IOException
  {
    // single quotes are doubled so the name stays a literal inside the where clause
    String quotedViewName = viewName == null ? null : viewName.replace("'", "''");
    // The where clause narrows the generated model to this profile and view pair; for a name like
    // O'Brien it reads C.VIEW_NAME='O''Brien'.
    ViewModel profileModel = ViewModelGenerator.generator(ctx).viewName(profileView).where("C.PROFILE_NR=" + profileNr + " and C.VIEW_NAME='" + quotedViewName + "'").generateViewModel();
    int row = profileModel.insertRow();
    ViewModels.setValueAt(profileModel, profileNr, row, "PROFILE_NR");
    ViewModels.setValueAt(profileModel, viewName, row, "VIEW_NAME");
    profileModel.save(false);
  }

  private static void insertDefaultViewLayout(ViewContext ctx, String viewName) throws SQLException{
    // The view name is bound to the placeholder, while context '*' and expert_level 4 are fixed
    // for every default layout.
    String insertLayout = "insert into xcnf_view_layout(profile_nr,view_name,context,expert_level)values(0,?,'*',4)";
    SqlExecutor.executeCmd(ctx, insertLayout, viewName);
  }
}
