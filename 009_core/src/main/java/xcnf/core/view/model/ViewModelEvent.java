package xcnf.core.view.model;

import java.util.EventObject;

/**
 * The rows of a view model were loaded.
 */
public class ViewModelEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public ViewModelEvent(final ViewModel source) {
        super(source);
    }
}
