package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import xcnf.core.view.form.pane.LinkPane;
import xcnf.core.view.form.pane.MaskPane;

/**
 * The panes beside a view panel's table: its mask and the link panes, in tabs when there is more
 * than one.
 */
public class XTabbedPane extends JPanel {
    private static final long serialVersionUID = 1L;

    private final List<MaskPane> panes = new ArrayList<>();
    private JTabbedPane tabbedPane;

    public XTabbedPane() {
        super(new BorderLayout());
    }

    public void addMaskPane(final MaskPane pane) {
        panes.add(pane);
        if (panes.size() == 1) {
            add(pane);
            return;
        }
        if (tabbedPane == null) {
            tabbedPane = new JTabbedPane();
            remove(panes.get(0));
            tabbedPane.addTab(panes.get(0).getTitle(), panes.get(0));
            add(tabbedPane);
            tabbedPane.addChangeListener(event -> refreshSelected());
        }
        tabbedPane.addTab(pane.getTitle(), pane);
    }

    /** Empty while there is a single pane. */
    public Optional<JTabbedPane> getTabbedPane() {
        return Optional.ofNullable(tabbedPane);
    }

    /** -1 if there is no pane. */
    public int getSelectedIndex() {
        return tabbedPane != null ? tabbedPane.getSelectedIndex() : panes.isEmpty() ? -1 : 0;
    }

    public MaskPane getMaskPaneAt(final int index) {
        return panes.get(index);
    }

    public Stream<MaskPane> getMaskPanes() {
        return panes.stream();
    }

    /** The embedded panel of the link pane of that name, null if none. */
    public ViewPanel getDetailPanel(final String linkName) {
        return getMaskPanes().filter(LinkPane.class::isInstance).map(LinkPane.class::cast).filter(pane -> pane.getLinkName().equals(linkName))
                .map(LinkPane::getEmbeddedViewPanel).findFirst().orElse(null);
    }

    /** The master's selection changed: every pane updates, the shown link pane loads. */
    public void update() {
        panes.forEach(MaskPane::update);
        refreshSelected();
    }

    private void refreshSelected() {
        final int index = getSelectedIndex();
        if (index >= 0 && panes.get(index) instanceof final LinkPane pane) {
            pane.doRefresh(false);
        }
    }
}
