package xcnf.core.view.panel;

import java.awt.Component;
import java.util.Optional;

import javax.swing.JTable;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.filter.FilterPanel;

/**
 * The panel showing a view model (table, mask, link tabs); see {@link SimpleViewPanel}.
 */
public interface ViewPanel {

    Component getComponent();

    ViewContext getViewContext();

    /** The panel's model (a filter model over the view's model). */
    ViewModel getViewModel();

    ViewDesc getViewDesc();

    /** The panel of the master view, null for a root panel. */
    ViewPanel getMaster();

    /** The panel of the named link, null if it has none. */
    ViewPanel getDetailPanel(String linkName);

    Iterable<LinkDesc> getLinkDescs();

    /** The panel's table, whose selection is the master selection of the detail models. */
    Optional<JTable> getOptionalJTable();

    /** Unsaved changes in the panel or its details. */
    boolean isModified();

    /** Loads the rows anew, keeping the selection where possible. */
    void refresh();

    /** Saves the changes of the panel and its details (errors are shown). */
    void doCommit();

    /** Inserts a row and selects it; @return its model row, -1 if none was inserted */
    int doInsert();

    void saveSelection();

    void restoreSelection();

    /** The actions of the cmd panel, enabled by selection and rights. */
    ActionHandler getActionHandler();

    /** The tabs beside the table: the mask and the link panes; null if none. */
    XTabbedPane getHorizontalTabbedPane();

    /** The tabs below the table: the detail panels of links; null if none. */
    TabbedViewPanel getVerticalTabbedPane();

    /** Null if the panel has no filter. */
    FilterPanel getFilterPanel();
}
