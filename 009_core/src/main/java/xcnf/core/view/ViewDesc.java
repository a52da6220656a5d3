package xcnf.core.view;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.StdFunc;

/**
 * A view as its metadata describes it for the login's access profile (see {@link ViewDescs#load}):
 * query, columns, writable tables, links, rights, options and the classes it names (X_TYPE with
 * X_PARAMS text). Modifiers may change it before a model is made from it.
 */
public class ViewDesc {
    private final String viewName;
    String viewTitle;
    String query;
    String usrWhere;
    String sortList;
    String importAction;
    String modelType;
    String modelParams;
    String validatorType;
    String validatorParams;
    String updaterType;
    String updaterParams;
    private String panelType;
    private String panelParams;
    private String cmdPanelType;
    private String cmdPanelParams;
    int properties;
    boolean viewable = true;
    boolean editable;
    boolean insertRight;
    boolean updateRight;
    boolean deleteRight;
    boolean importRight;
    boolean exportRight;
    private boolean cTableRight;
    private boolean cMaskRight;
    private boolean layoutRight;
    private boolean selectFirst;
    private boolean stdButtons;
    private int selectMax;
    private final Set<StdFunc.ActionType> enabledActions = EnumSet.noneOf(StdFunc.ActionType.class);
    List<AbstractColumnDesc> columnDescs;
    AccessDesc[] accessDescs;
    List<LinkDesc> linkDescs;

    ViewDesc(final String viewName) {
        this.viewName = viewName;
    }

    public String getViewName() { return viewName; }

    /** The title, else the view name. */
    public String getViewTitle() { return viewTitle != null ? viewTitle : viewName; }

    /** VQ2..VQ5 and VQ1 joined. */
    public String getQuery() { return query; }

    /** The access profile's extra condition (XCNF_VIEW_CAP.USR_WHERE), may be null. */
    public String getUsrWhere() { return usrWhere; }

    /** The order by of the rows (SORT_LIST), null for the query's own. */
    public String getSortList() { return sortList; }

    public String getImportAction() { return importAction; }

    public String getModelType() { return modelType; }

    public String getModelParams() { return modelParams; }

    public String getValidatorType() { return validatorType; }

    public String getValidatorParams() { return validatorParams; }

    public String getUpdaterType() { return updaterType; }

    public String getUpdaterParams() { return updaterParams; }

    public String getPanelType() { return panelType; }

    public void setPanelType(final String panelType) { this.panelType = panelType; }

    public String getPanelParams() { return panelParams; }

    public void setPanelParams(final String panelParams) { this.panelParams = panelParams; }

    public String getCmdPanelType() { return cmdPanelType; }

    public void setCmdPanelType(final String cmdPanelType) { this.cmdPanelType = cmdPanelType; }

    public String getCmdPanelParams() { return cmdPanelParams; }

    public void setCmdPanelParams(final String cmdPanelParams) { this.cmdPanelParams = cmdPanelParams; }

    /** Option and property bits, see {@link ViewProperties}. */
    public int getProperties() { return properties; }

    public boolean isViewable() { return viewable; }

    public void setViewable(final boolean viewable) { this.viewable = viewable; }

    /** Rows may be changed at all (then per the insert, update and delete rights). */
    public boolean isEditable() { return editable; }

    public void setEditable(final boolean editable) { this.editable = editable; }

    public boolean hasInsertRight() { return editable && insertRight; }

    public boolean hasUpdateRight() { return editable && updateRight; }

    public boolean hasDeleteRight() { return editable && deleteRight; }

    public boolean hasImportRight() { return importRight; }

    public boolean hasExportRight() { return exportRight; }

    public boolean hasCTableRight() { return cTableRight; }

    public void setCTableRight(final boolean right) { cTableRight = right; }

    public boolean hasCMaskRight() { return cMaskRight; }

    public void setCMaskRight(final boolean right) { cMaskRight = right; }

    public boolean hasLayoutRight() { return layoutRight; }

    public void setLayoutRight(final boolean right) { layoutRight = right; }

    /** The panel selects the first row after loading. */
    public boolean isSelectFirst() { return selectFirst; }

    public void setSelectFirst(final boolean selectFirst) { this.selectFirst = selectFirst; }

    /** At most this many rows are loaded, 0 for all. */
    public int getSelectMax() { return selectMax; }

    public void setSelectMax(final int selectMax) { this.selectMax = selectMax; }

    /** The panel shows the standard buttons. */
    public boolean isStdButtons() { return stdButtons; }

    public void setStdButtons(final boolean stdButtons) { this.stdButtons = stdButtons; }

    /** Standard actions enabled beyond the rights (see {@link ViewDescs#enableActionsForView}). */
    public Set<StdFunc.ActionType> getEnabledActions() { return enabledActions; }

    public List<AbstractColumnDesc> getColumnDescs() { return columnDescs; }

    /** One per written table. */
    public AccessDesc[] getAccessDescs() { return accessDescs.clone(); }

    /** The links to detail views, by PANE_POS. */
    public List<LinkDesc> getLinkDescs() { return linkDescs; }

    /** @throws IllegalArgumentException no such link */
    public LinkDesc getLinkDesc(final String linkName) {
        return linkDescs.stream().filter(link -> link.linkName.equals(linkName)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("view " + viewName + " has no link " + linkName));
    }
}
