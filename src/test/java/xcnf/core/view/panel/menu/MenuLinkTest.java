/*
 * Tests that a link from SITE to its samples opens the selected row's detail rows in an internal
 * frame. It opens once through the link's own menu entry and once through the default-link entry
 * "Öffnen". The link's metadata is changed before the panel is built, and the frames are found on
 * a desktop set for this test.
 */
package xcnf.core.view.panel.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static xcnf.core.view.panel.menu.MenuTests.click;
import static xcnf.core.view.panel.menu.MenuTests.panel;
import static xcnf.core.view.panel.menu.MenuTests.select;

import java.util.Arrays;
import java.util.List;

import javax.swing.JDesktopPane;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.panel.SimpleViewPanel;

/** A link flagged CONTEXT_MENU, and the default link (OPEN), open the selected row's detail rows in a frame. */
class MenuLinkTest {

    @Test
    void opensTheLinkedRowsInAFrame() throws Exception {
        final ViewContext context = MenuTests.open();
        // Puts the SAMPLES link into the context menu under "Proben" and makes it the default
        // link, with the title its frames get.
        SqlExecutor.executeCmd(context, "update XCNF_LINK set CONTEXT_MENU='1', DEFAULT_LINK='1', BUTTON_LABEL='Proben', "
                + "DETAIL_TITLE='Proben der Messstelle' where LINK_NAME='SAMPLES'");
        // The frames open on this desktop, where getAllFrames can find them afterwards.
        final JDesktopPane desktop = new JDesktopPane();
        XcnfInternalFrame.setDesktop(desktop);
        final SimpleViewPanel site = panel(context, "SITE", 0);
        // Opens the samples of row 0, selected when the panel was built. Row 1 is then selected
        // and opened through the default link.
        click(site, "Proben");
        select(site, 1);
        click(site, "Öffnen");
        final List<ViewFrame> frames = Arrays.stream(desktop.getAllFrames()).map(ViewFrame.class::cast).toList();
        assertEquals(List.of("Proben der Messstelle", "Proben der Messstelle"), frames.stream().map(ViewFrame::getTitle).toList());
        // The counts are sorted because the desktop's frame order is not relied on; the two sites
        // have one and two samples.
        assertEquals(List.of(1, 2), frames.stream().map(frame -> frame.getViewPanel().getViewModel().getRowCount()).sorted().toList());
    }
}
