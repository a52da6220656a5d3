/*
 * Each overload starts a fresh ViewModelGenerator on the context and sets a view name (optionally
 * with a where, a noData flag and a description modifier) or a master model with a link name. It
 * returns the model that generateViewModel builds, and since no generator is kept, every call
 * yields a new model.
 */
package xcnf.core.view.generator;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.model.ViewModel;

/**
 * Shortcuts to {@link ViewModelGenerator}; all throw the unchecked {@link ViewGeneratorException}.
 */
public final class ViewModelGenerators {

    private ViewModelGenerators() {
    }

    public static ViewModel generateViewModel(final ViewContext context, final String viewName) {
        return ViewModelGenerator.generator(context).viewName(viewName).generateViewModel();
    }

    public static ViewModel generateViewModel(final ViewContext context, final String viewName, final String where) {
        return ViewModelGenerator.generator(context).viewName(viewName).where(where).generateViewModel();
    }

    public static ViewModel generateViewModel(final ViewContext context, final String viewName, final boolean noData,
            final ViewDescModifier modifier) {
        return ViewModelGenerator.generator(context).viewName(viewName).noData(noData).viewModifier(modifier).generateViewModel();
    }

    /** The detail model of the master's link (bound to the master panel's selection, if any). */
    public static ViewModel generateViewModel(final ViewContext context, final ViewModel master, final String linkName) {
        // Only the master and the link name are given here; no view name is set on this generator.
        return ViewModelGenerator.generator(context).link(master, linkName).generateViewModel();
    }
}
