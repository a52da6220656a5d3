package xcnf.core.swing;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * A button that tells its action listeners whether Ctrl was held and whether the click was the
 * second of a double click.
 */
public class CtrlButton extends JButton {
    private static final long serialVersionUID = 1L;

    private boolean controlDown;
    private boolean doubleClick;

    public CtrlButton() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent event) {
                doubleClick = event.getClickCount() > 1;
            }
        });
    }

    @Override
    protected void fireActionPerformed(final ActionEvent event) {
        controlDown = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
        super.fireActionPerformed(event);
        doubleClick = false;
    }

    public boolean isControlDown() {
        return controlDown;
    }

    public boolean isDoubleClick() {
        return doubleClick;
    }
}
