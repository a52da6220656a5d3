/*
 * Static helpers for view panels and view models. Some enable, disable or query a link's detail
 * panel where it sits as a tab in the panel's horizontal or vertical tabbed pane; the horizontal
 * pane is searched first and the vertical one only as a fallback. getTabIndex finds the tab by
 * walking up the component tree. The other helpers collect linked panels, clear filter status, get
 * a cell's rendered text and point a detail model at one master row.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JTabbedPane;

import org.jetbrains.annotations.NotNull;

import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;

@SuppressWarnings("unused")
public class XCNFUtil {

    /**
     * Sets the given link panels to enabled or disabled.
     *
     * @param panel     panel whose horizontal or vertical tabs hold the link panels
     * @param linkNames names of the links to change
     * @param status    new enabled state
     */
    public static void setLinksEnabled(@NotNull ViewPanel panel, @NotNull String[] linkNames, boolean status) {
        // The horizontal pane's JTabbedPane is null when the XTabbedPane is absent or its Optional
        // is empty, so both sources may be null and the method returns early if neither exists.
        XTabbedPane xtp = panel.getHorizontalTabbedPane();
        JTabbedPane tp1 = xtp == null ? null : xtp.getTabbedPane().orElse(null);
        JTabbedPane tp2 = panel.getVerticalTabbedPane();
        if (tp1 == null && tp2 == null) {
            return;
        }
        for (var linkName : linkNames) {
            var detail = panel.getDetailPanel(linkName);
            if (detail != null) {
                // When a detail panel is a tab in the horizontal pane, only that tab changes; the
                // vertical pane is tried only when the index there is -1.
                var index = tp1 == null ? -1 : getTabIndex(tp1, detail);
                if (index >= 0) {
                    tp1.setEnabledAt(index, status);
                } else {
                    index = tp2 == null ? -1 : getTabIndex(tp2, detail);
                    if (index >= 0) {
                        tp2.setEnabledAt(index, status);
                    }
                }
            }
        }
    }

    /**
     * Uses the same lookup order as setLinksEnabled. Returns false when there is no tabbed pane,
     * no detail panel, or the panel is not a tab in either pane.
     */
    public static boolean isLinkEnabled(@NotNull ViewPanel panel, @NotNull String linkName) {
        XTabbedPane xtp = panel.getHorizontalTabbedPane();
        JTabbedPane tp1 = xtp == null ? null : xtp.getTabbedPane().orElse(null);
        JTabbedPane tp2 = panel.getVerticalTabbedPane();
        if (tp1 == null && tp2 == null) {
            return false;
        }
        var detail = panel.getDetailPanel(linkName);
        if (detail == null) {
            return false;
        }
        var index = tp1 == null ? -1 : getTabIndex(tp1, detail);
        if (index >= 0) {
            return tp1.isEnabledAt(index);
        } else {
            index = tp2 == null ? -1 : getTabIndex(tp2, detail);
            if (index >= 0) {
                return tp2.isEnabledAt(index);
            }
        }
        return false;
    }

    // walks up the component tree until the direct child of the tabbed pane is found
    public static int getTabIndex(JTabbedPane tabbedPane, ViewPanel panel) {
        // The panel's component may be nested inside wrappers, so the index is taken for the
        // ancestor whose parent is the tabbed pane; reaching the root without a match yields -1.
        Component comp = panel.getComponent();
        while (comp != null) {
            Component parent = comp.getParent();
            if (parent == tabbedPane) {
                return tabbedPane.indexOfComponent(comp);
            }
            comp = parent;
        }
        return -1;
    }

    // @subtags(xcnf) get linked panels
    public static @NotNull List<ViewPanel> getLinkedPanels(@NotNull ViewPanel panel) {
        // The list follows the order of getLinkDescs; links with no panel in either pane are
        // skipped, and the list is empty when neither pane exists.
        List<ViewPanel> linkedPanels = new ArrayList<>();

        TabbedViewPanel tvp = panel.getVerticalTabbedPane();
        XTabbedPane xTabbedPane = panel.getHorizontalTabbedPane();

        if (tvp != null || xTabbedPane != null) {
            for (var linkdesc : panel.getLinkDescs()) {
                String name = linkdesc.linkName;
                ViewPanel linkpanel = xTabbedPane == null ? null : xTabbedPane.getDetailPanel(name);
                linkpanel = linkpanel != null ? linkpanel : tvp == null ? null : tvp.getPanelByName(name);
                if (linkpanel != null) {
                    linkedPanels.add(linkpanel);
                }
            }
        }
        return linkedPanels;
    }

    public static ViewPanel deactivateAnyFilter(@NotNull ViewPanel viewPanel) {
        // The filter panel's status is saved and the result is handed to clearStatus. The same
        // panel is returned, so calls can be chained.
        FilterPanel filterPanel = viewPanel.getFilterPanel();
        if (filterPanel != null) {
            SimpleFilterPanel.clearStatus(filterPanel.saveStatus());
        }
        return viewPanel;
    }

    // @subtags(CellRenderer) get rendered text
    public static String getRenderedText(@NotNull ViewModel model, int row, int column) {
        Object object = model.getValueAt(row, column);
        CellRenderer cr = model.getColumnDesc(column).getRenderer();
        // Uses the column renderer's text when one is set; otherwise toString of the value, where
        // a null cell value gives null rather than "null".
        return cr != null ? cr.getText(model, object, row, column) : Objects.toString(object, null);
    }

    public static void setMasterBaseRow(@NotNull ViewModel detailModel, int masterModelBaseRow) {
        // The master rows are set to an empty array, and the single master base row is instead
        // given to the satellite as its only base row index.
        detailModel.setMasterRows(new int[0]);
        detailModel.getSatellite().setBaseRowIndizes(new int[]{masterModelBaseRow});
    }

}
