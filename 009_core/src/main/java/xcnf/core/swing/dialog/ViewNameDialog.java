package xcnf.core.swing.dialog;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Asks for the name of a view (or column).
 */
public final class ViewNameDialog {

    private ViewNameDialog() {
    }

    /** @return the name entered, null if cancelled */
    public static String open(final Frame owner, final String name) {
        return (String) JOptionPane.showInputDialog(owner, "Name:", "Name", JOptionPane.QUESTION_MESSAGE, null, null, name);
    }
}
