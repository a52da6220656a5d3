/*
 * Modal dialog that the background worker drives through ProgressTracker calls. Each update is
 * queued to the event thread, so the worker never touches Swing directly. The user's cancel
 * request only sets a flag that the work polls. When the work calls finish, a plain dialog is
 * disposed, which releases the caller's modal setVisible. A verbose dialog instead logs the
 * outcome and turns its button into a close button.
 */
package xcnf.core.swing.progress;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.concurrent.CancellationException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Modal dialog that shows the progress of background work, optionally with a cancel button and
 * (verbose) a log of its messages that stays open after the work is done.
 */
public final class ProgressDialog extends JDialog implements ProgressTracker {
    private static final long serialVersionUID = 1L;

    private final JProgressBar bar = new JProgressBar();
    private final JTextArea log;
    private final JButton button;
    /**
     * Written on the event thread and read by the worker through isCancelled, hence volatile.
     */
    private volatile boolean cancelled;
    private volatile boolean finished;

    public ProgressDialog(final Window owner, final String title, final boolean cancellable, final boolean verbose, final Path path) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        // The window's close control does nothing, so the dialog is only disposed by finish or by
        // the button after the work has ended.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        bar.setIndeterminate(true);
        final JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(bar, BorderLayout.NORTH);
        log = verbose ? new JTextArea(15, 60) : null;
        if (log != null) {
            log.setEditable(false);
            panel.add(new JScrollPane(log), BorderLayout.CENTER);
            if (path != null) {
                log.append(path + "\n");
            }
        }
        // A verbose dialog that cannot be cancelled still gets the button, disabled, so that
        // finish can enable it as the close button.
        button = cancellable || verbose ? new JButton("Abbrechen") : null;
        if (button != null) {
            button.setEnabled(cancellable);
            button.addActionListener(event -> onButton());
            final JPanel south = new JPanel();
            south.add(button);
            panel.add(south, BorderLayout.SOUTH);
        }
        setContentPane(panel);
        pack();
        // Keeps the packed height but enforces a width of at least 300 pixels.
        setMinimumSize(new Dimension(300, getHeight()));
        setLocationRelativeTo(owner);
    }

    private void onButton() {
        // Before the work ends, the button only asks for cancellation; the work runs on until it
        // polls isCancelled. SwingWorkers then raises CancellationException once the work has
        // returned.
        if (finished) {
            dispose();
        } else {
            cancelled = true;
            button.setEnabled(false);
            button.setText("Wird abgebrochen...");
        }
    }

    /**
     * Called by the worker when the work ended: a plain dialog closes, a verbose one shows the
     * failure and waits for the user to close it.
     */
    public void finish(final Throwable failure) {
        SwingUtilities.invokeLater(() -> {
            finished = true;
            // A plain dialog has no log to show, so it closes at once whether or not the work
            // failed.
            if (log == null) {
                dispose();
                return;
            }
            bar.setIndeterminate(false);
            // A cancellation is logged as one line, while any other failure is logged with its
            // full stack trace.
            if (failure instanceof CancellationException) {
                log.append("Abgebrochen.\n");
            } else if (failure != null) {
                final StringWriter trace = new StringWriter();
                failure.printStackTrace(new PrintWriter(trace));
                log.append("Fehler: " + trace + "\n");
            }
            button.setText("Schließen");
            button.setEnabled(true);
        });
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setMaximum(final int maximum) {
        SwingUtilities.invokeLater(() -> bar.setMaximum(maximum));
    }

    @Override
    public void setPercentPainted(final boolean percentPainted) {
        SwingUtilities.invokeLater(() -> bar.setStringPainted(percentPainted));
    }

    @Override
    public void setIndeterminate(final boolean indeterminate) {
        SwingUtilities.invokeLater(() -> bar.setIndeterminate(indeterminate));
    }

    @Override
    public void increaseValue() {
        // The current value is read on the event thread, so increments queued in order from the
        // worker are all counted.
        SwingUtilities.invokeLater(() -> bar.setValue(bar.getValue() + 1));
    }

    @Override
    public void info(final String message) {
        SwingUtilities.invokeLater(() -> {
            if (log != null) {
                log.append(message + "\n");
            } else {
                // Without a log the message goes into the bar; JProgressBar shows it only while
                // the percent string is painted.
                bar.setString(message);
            }
        });
    }
}
