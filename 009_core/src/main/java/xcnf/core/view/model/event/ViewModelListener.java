package xcnf.core.view.model.event;

import java.util.EventListener;

import xcnf.core.view.model.ViewModelEvent;

/**
 * Learns when a view model has loaded its rows.
 */
public interface ViewModelListener extends EventListener {

    /** After the first load. */
    void viewModelLoaded(ViewModelEvent event);

    /** After each later load (refresh). */
    void viewModelRefreshEnded(ViewModelEvent event);
}
