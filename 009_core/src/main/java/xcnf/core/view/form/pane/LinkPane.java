package xcnf.core.view.form.pane;

import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

/**
 * A pane embedding the detail panel of a link; it loads the detail rows of the master's selection
 * when it is refreshed while stale.
 */
public class LinkPane extends MaskPane {
    private static final long serialVersionUID = 1L;

    private final transient LinkDesc linkDesc;
    private final transient ViewPanel embedded;
    private boolean stale = true;

    public LinkPane(final ViewPanel master, final LinkDesc linkDesc, final ViewPanel embedded) {
        super(master);
        this.linkDesc = linkDesc;
        this.embedded = embedded;
        add(embedded.getComponent());
    }

    @Override
    public String getTitle() {
        return linkDesc.getButtonLabel();
    }

    public String getLinkName() {
        return linkDesc.linkName;
    }

    public ViewPanel getEmbeddedViewPanel() {
        return embedded;
    }

    /** The master's selection changed: the rows shown are stale. */
    @Override
    public void update() {
        stale = true;
    }

    @Override
    public void commitAll() {
        // the embedded panel takes its own entries
    }

    /** Empties the detail panel until it is refreshed. */
    public void clear() {
        embedded.getViewModel().clear();
        stale = true;
    }

    /** Loads the detail rows of the master's selection if they are stale or if forced. */
    public void doRefresh(final boolean force) {
        if (force || stale) {
            stale = false;
            ViewPanels.reloadDetail(embedded);
        }
    }
}
