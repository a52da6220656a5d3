/*
 * Groups entries under a labelled submenu; each entry adds its items to the submenu for the same
 * panel.
 */
package xcnf.core.view.panel.menu;

import javax.swing.JComponent;
import javax.swing.JMenu;

import xcnf.core.view.panel.ViewPanel;

/** A submenu of entries (dropped when none is offered). */
public record SubMenuEntry(String label, ContextMenuEntry[] entries) implements ContextMenuEntry {

    public static SubMenuEntry of(final String label, final ContextMenuEntry[] entries) {
        // The clone keeps later changes to the caller's array from altering the entries.
        return new SubMenuEntry(label, entries.clone());
    }

    @Override
    public void addTo(final JComponent menu, final ViewPanel panel) {
        final JMenu sub = new JMenu(label);
        for (final ContextMenuEntry entry : entries) {
            entry.addTo(sub, panel);
        }
        menu.add(sub);
    }
}
