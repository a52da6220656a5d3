/*
 * Dispatches a view description to each registered modifier whose view name equals the
 * description's, in registration order. Several entries may name the same view, and all of them
 * run. Until a subclass calls init, the list is empty and accept changes nothing.
 */
package xcnf.core.view;

import java.util.List;

import xcnf.core.context.ViewContext;

/**
 * The program's modifiers by view name (see ViewModelGenerator.systemModifier).
 */
public class SystemModifier implements ViewDescModifier {
    private List<ModDesc> modDescs = List.of();

    /** A modifier for the view of that name. */
    public static class ModDesc {
        private final String viewName;
        private final ViewDescModifier modifier;

        public ModDesc(final String viewName, final ViewDescModifier modifier) {
            this.viewName = viewName;
            this.modifier = modifier;
        }
    }

    protected void init(final ModDesc[] descs) {
        // Replaces any earlier list. List.of throws NullPointerException if the array or any of
        // its elements is null.
        modDescs = List.of(descs);
    }

    @Override
    public void accept(final ViewContext context, final ViewDesc viewDesc) {
        for (final ModDesc modDesc : modDescs) {
            if (modDesc.viewName.equals(viewDesc.getViewName())) {
                modDesc.modifier.accept(context, viewDesc);
            }
        }
    }
}
