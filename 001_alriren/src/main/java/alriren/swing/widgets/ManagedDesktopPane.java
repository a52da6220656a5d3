/*
 * Desktop pane whose desktop manager clamps every drag position before moving the frame.
 */
package alriren.swing.widgets;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;

/** A desktop whose internal frames cannot be dragged out of its visible area. */
public class ManagedDesktopPane extends JDesktopPane {
    private static final long serialVersionUID = 1L;

    public ManagedDesktopPane() {
        setDesktopManager(new DefaultDesktopManager() {
            private static final long serialVersionUID = 1L;

            @Override
            public void dragFrame(JComponent frame, int x, int y) {
                // getWidth and getHeight resolve to the pane. With an 800-wide pane and a 300-wide
                // frame, x is held in 0..500; a frame wider than the pane is pinned to 0.
                super.dragFrame(frame, Math.max(0, Math.min(x, getWidth() - frame.getWidth())),
                        Math.max(0, Math.min(y, getHeight() - frame.getHeight())));
            }
        });
    }
}
