package xcnf.core.view.panel.menu;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import xcnf.core.view.panel.ViewPanel;

/** A separator line (dropped at the menu's ends and where doubled). */
public record Separator() implements ContextMenuEntry {

    public static Separator of() {
        return new Separator();
    }

    @Override
    public void addTo(final JComponent menu, final ViewPanel panel) {
        menu.add(new JPopupMenu.Separator());
    }
}
