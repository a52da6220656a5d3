package alriren.swing.widgets;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

/** A menu item that records whether it was clicked with the control key down or twice. */
public class CtrlMenuItem extends JMenuItem {
    private static final long serialVersionUID = 1L;

    private boolean controlDown;
    private boolean doubleClick;

    @Override
    protected void processMouseEvent(MouseEvent event) {
        controlDown = event.isControlDown();
        doubleClick = event.getClickCount() > 1;
        super.processMouseEvent(event);
    }

    public boolean isControlDown() {
        return controlDown;
    }

    public boolean isDoubleClick() {
        return doubleClick;
    }
}
