package xcnf.core.view;

import java.util.function.BiConsumer;

import xcnf.core.context.ViewContext;

/**
 * Changes a view description before a model or panel is made from it.
 */
@FunctionalInterface
public interface ViewDescModifier extends BiConsumer<ViewContext, ViewDesc> {

    /** Changes nothing. */
    static ViewDescModifier of() {
        return (context, viewDesc) -> {
        };
    }
}
