package xcnf.core.view.panel.menu;

import javax.swing.JComponent;

import xcnf.core.view.panel.ViewPanel;

/**
 * An entry of the table context menu of view panels (configured through XCNFSettings).
 */
public interface ContextMenuEntry {

    /** Adds the entry's items for the panel to the menu (a JPopupMenu or JMenu). */
    default void addTo(final JComponent menu, final ViewPanel panel) {
    }
}
