/*
 * Adds a menu item for one standard action type, taking the Action from StdFunc for the given
 * panel.
 */
package xcnf.core.view.panel.menu;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.ViewPanel;

/** A standard action (left out where the view does not offer it). */
public record ActionEntry(ActionType actionType) implements ContextMenuEntry {

    public static ActionEntry of(final ActionType actionType) {
        return new ActionEntry(actionType);
    }

    @Override
    public void addTo(final JComponent menu, final ViewPanel panel) {
        final Action action = StdFunc.getAction(panel, actionType);
        // A null from StdFunc means the panel has no such action; the entry then adds nothing, not
        // even a disabled item.
        if (action != null) {
            menu.add(new JMenuItem(action));
        }
    }
}
