package xcnf.core.util;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Placement helpers of dialogs.
 */
public final class Utilities {

    private Utilities() {
    }

    /** The frame the component sits in (the shared root frame if none). */
    public static Frame getParentFrame(final Component component) {
        return JOptionPane.getFrameForComponent(component);
    }

    public static void centerDialogToReference(final Dialog dialog, final Component reference) {
        dialog.setLocationRelativeTo(reference);
    }
}
