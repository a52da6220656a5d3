package xcnf.core.view.panel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JTabbedPane;

import xcnf.core.view.link.LinkDesc;

/**
 * The tabs below a view panel's table, one detail panel per link; after the master's selection
 * changed, the shown tab's panel loads at once, the others when they are shown.
 */
public class TabbedViewPanel extends JTabbedPane {
    private static final long serialVersionUID = 1L;

    private final transient Map<String, ViewPanel> panels = new LinkedHashMap<>();
    private final transient Set<ViewPanel> stale = new HashSet<>();

    public TabbedViewPanel() {
        addChangeListener(event -> loadSelected());
    }

    public void addPanel(final LinkDesc linkDesc, final ViewPanel panel) {
        panels.put(linkDesc.linkName, panel);
        stale.add(panel);
        addTab(linkDesc.getButtonLabel(), panel.getComponent());
    }

    /** The detail panel of the link of that name or tab title, null if none. */
    public ViewPanel getPanelByName(final String name) {
        final int tab = indexOfTab(name);
        return panels.containsKey(name) ? panels.get(name) : tab < 0 ? null : new ArrayList<>(panels.values()).get(tab);
    }

    /** @param changed the master's selection changed: the details are stale */
    public void setSelectionChanged(final boolean changed) {
        if (changed) {
            stale.addAll(panels.values());
            loadSelected();
        }
    }

    private void loadSelected() {
        final int tab = getSelectedIndex();
        final ViewPanel panel = tab < 0 ? null : new ArrayList<>(panels.values()).get(tab);
        if (panel != null && stale.remove(panel)) {
            ViewPanels.reloadDetail(panel);
        }
    }
}
