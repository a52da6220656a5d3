/*
 * Holds ready-made view description modifiers; disableSelectFirst clears the flag that makes
 * panels select their first row.
 */
package xcnf.core.view.modifier;

import xcnf.core.view.ViewDescModifier;

/**
 * Common view description modifiers.
 */
public final class ViewDescModifiers {

    private ViewDescModifiers() {
    }

    public static ViewDescModifier disableSelectFirst() {
        return (context, viewDesc) -> viewDesc.setSelectFirst(false);
    }
}
