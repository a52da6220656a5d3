package xcnf.core.view.model.filter;

import xcnf.core.view.model.ViewModel;

/**
 * A view model showing the rows of another one that its selectors accept (new rows always).
 */
public interface FilterModel extends ViewModel {

    /** The model filtered. */
    ViewModel getFilteredViewModel();

    void addSelector(AbstractSelector selector);

    /** Filters by the selector with this value and operation (see {@link AbstractSelector}). */
    void enableSelectorEvaluate(AbstractSelector selector, Object value, int operation);
}
