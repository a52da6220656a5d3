package xcnf.core.view.updater;

import xcnf.core.view.model.ViewModel;

/**
 * Extra work around the saving of a view model (XCNF_VIEW.UPDATER_TYPE/UPDATER_PARAMS).
 */
public interface Updater {

    /** In the save's transaction, before the rows are written. */
    void updateBeforeStore(ViewModel model) throws UpdaterException;

    /** After the commit, while the model still knows the new, changed and deleted rows. */
    void updateAfterCommit(ViewModel model) throws UpdaterException;
}
