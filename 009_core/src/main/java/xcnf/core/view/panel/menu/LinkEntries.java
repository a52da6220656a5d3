package xcnf.core.view.panel.menu;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

import xcnf.core.Global;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

/** One entry per link flagged CONTEXT_MENU: opens the linked view with the detail rows of the selected rows. */
public record LinkEntries() implements ContextMenuEntry {

    public static LinkEntries of() {
        return new LinkEntries();
    }

    @Override
    public void addTo(final JComponent menu, final ViewPanel panel) {
        for (final LinkDesc link : panel.getLinkDescs()) {
            if (link.contextMenu) {
                final JMenuItem item = new JMenuItem(link.getButtonLabel());
                item.setEnabled(!ViewPanels.isSelectionEmpty(panel));
                item.addActionListener(event -> {
                    try {
                        open(panel, link);
                    } catch (final RuntimeException exc) {
                        Global.err(panel.getViewContext(), link.getButtonLabel(), exc);
                    }
                });
                menu.add(item);
            }
        }
    }

    /** Opens the link's detail view in a view frame, bound to the selected rows (titled DETAIL_TITLE if set). */
    public static void open(final ViewPanel panel, final LinkDesc link) {
        final ViewFrame frame = ViewFrameGenerator.generator(panel.getViewContext()).link(panel.getViewModel(), link.linkName).generateViewFrame();
        if (link.getDetailTitle() != null) {
            frame.setTitle(link.getDetailTitle());
        }
        frame.setVisible(true);
    }
}
