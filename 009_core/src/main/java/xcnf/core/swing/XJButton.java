/*
 * Button whose constructors all set a margin of 2 pixels above and below and 6 to the left and
 * right, including the constructor that takes an Action.
 */
package xcnf.core.swing;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * The compact button of the XCNF panels.
 */
public class XJButton extends JButton {
    private static final long serialVersionUID = 1L;
    private static final Insets MARGIN = new Insets(2, 6, 2, 6);

    public XJButton() {
        setMargin(MARGIN);
    }

    public XJButton(final String text) {
        super(text);
        setMargin(MARGIN);
    }

    public XJButton(final Action action) {
        super(action);
        setMargin(MARGIN);
    }
}
