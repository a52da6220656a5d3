package xcnf.core.view.updater;

import xcnf.core.view.model.ViewModel;

/**
 * An updater doing nothing; subclasses override what they need.
 */
public class UpdaterAdapter implements Updater {

    @Override
    public void updateBeforeStore(final ViewModel model) throws UpdaterException {
    }

    @Override
    public void updateAfterCommit(final ViewModel model) throws UpdaterException {
    }
}
