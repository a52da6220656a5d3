/*
 * After a commit, gathers VIEW_NAME from each deleted or modified row of the raw model and
 * upgrades each such view, wrapping any upgrade failure in an UpdaterException.
 */
package xcnf.tools.view.updater;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import xcnf.core.annotation.Internal;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.internal.RawModel;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;
import xcnf.tools.view.panel.cmd.UpgradeException;
import xcnf.tools.view.panel.cmd.UpgradeProcessor;

@Internal
public final class KeyUpdater extends UpdaterAdapter
{
  @Override
  public void updateAfterCommit(ViewModel viewModel) throws UpdaterException
  {
    RawModel model = viewModel.getRawModel();
    // The set means a view named in several rows is upgraded only once.
    Set<String> viewNames = IntStream.range(0, model.getRowCount()).filter(r -> model.isDeleted(r) || model.isModified(r))
        .mapToObj(r -> (String)model.getValue(r, "VIEW_NAME")).collect(Collectors.toSet());
    try
    {
      // A failure stops the loop, leaving the remaining views unupgraded.
      for (String v : viewNames)
        new UpgradeProcessor(viewModel.getViewContext()).upgradeView(v);
    }
    catch (UpgradeException e)
    {
      throw new UpdaterException(e);
    }
  }
}
