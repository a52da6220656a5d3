package xcnf.core.view.link;

import java.util.List;

/**
 * A link from a master view to a detail view (XCNF_LINK with its XCNF_LINK_COLUMN rows): the detail
 * shows the rows whose detail columns equal the master columns of the selected master rows.
 */
public class LinkDesc {
    public String linkName;
    public boolean defaultLink;
    public boolean contextMenu;
    private final String detailView;
    private final String buttonLabel;
    private final String detailTitle;
    private final String sortList;
    private final int panePos;
    private final List<String[]> columns;

    /** @param columns pairs {detail column, master column} */
    public LinkDesc(final String linkName, final String detailView, final String buttonLabel, final String detailTitle,
            final String sortList, final int panePos, final List<String[]> columns) {
        this.linkName = linkName;
        this.detailView = detailView;
        this.buttonLabel = buttonLabel;
        this.detailTitle = detailTitle;
        this.sortList = sortList;
        this.panePos = panePos;
        this.columns = columns;
    }

    public String getDetailView() {
        return detailView;
    }

    /** The label, else the link name. */
    public String getButtonLabel() {
        return buttonLabel != null ? buttonLabel : linkName;
    }

    public String getDetailTitle() {
        return detailTitle;
    }

    /** The detail's order by, null for the detail view's own. */
    public String getSortList() {
        return sortList;
    }

    public int getPanePos() {
        return panePos;
    }

    /** Pairs {detail column, master column}. */
    public List<String[]> getColumns() {
        return columns;
    }
}
