package xcnf.core.swing.dialog;

import java.awt.FlowLayout;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import xcnf.core.swing.progress.ProgressDialog;

/**
 * Building blocks of dialogs.
 */
public final class JDialogs {

    private JDialogs() {
    }

    /** Progress dialogs with a cancel button and a message log, for SwingWorkers. */
    public static Supplier<ProgressDialog> newVerboseCancellableProgressDialogFactory(final DialogContext context) {
        return () -> new ProgressDialog(context.owner(), context.title(), true, true, context.path());
    }

    /** OK and cancel button, right-aligned. */
    public static JComponent newOkCancelOptionPane(final JButton okButton, final JButton cancelButton) {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.add(okButton);
        panel.add(cancelButton);
        return panel;
    }
}
