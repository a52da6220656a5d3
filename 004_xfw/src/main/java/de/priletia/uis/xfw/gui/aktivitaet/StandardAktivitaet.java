/*
 * Runs the body of a long task while showing its progress. startModal registers the activity with
 * AktivitaetenVerwalter and then either calls body directly or starts a worker thread for it. In
 * the second case the caller's event thread blocks in a modal dialog. createDialog installs a
 * monitor through setMonitor that forwards status and progress to the dialog's labels and bar via
 * invokeLater, and the worker disposes the dialog when body ends. A caught error is kept and
 * passed to ErrorHandler only after the activity is deregistered.
 */
package de.priletia.uis.xfw.gui.aktivitaet;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Aktivitaet mit Rumpf {@link #body()}, der mit {@link #startModal(Component)} in einem eigenen
 * Thread laeuft, waehrend ein modaler Dialog Status, Fortschritt und "Abbrechen" zeigt.
 * Fehler des Rumpfs meldet der {@link ErrorHandler}.
 */
public abstract class StandardAktivitaet extends Aktivitaet {

    /**
     * Kept apart from the button so a dialog created later starts in the right state; volatile
     * because the body may change it from its worker thread.
     */
    private volatile boolean mAbortEnabled = true;

    private boolean mSuccess;

    /**
     * Set only while a dialog is open, and null otherwise, which setAbortEnabled checks before
     * touching it.
     */
    private JButton mAbortButton;

    public StandardAktivitaet(String name) {
        super(name);
    }

    /** Die Arbeit; liefert, ob sie erfolgreich war. */
    protected abstract boolean body() throws FWException;

    public void setAbortEnabled(boolean enabled) {
        mAbortEnabled = enabled;
        // The button belongs to Swing, so the change is posted to the event thread, and the null
        // check runs there as well.
        SwingUtilities.invokeLater(() -> {
            if (mAbortButton != null) {
                mAbortButton.setEnabled(enabled);
            }
        });
    }

    /** Ob der letzte Lauf ohne Fehler {@code true} lieferte. */
    public boolean wasSuccessful() {
        return mSuccess;
    }

    /** Fuehrt den Rumpf aus und kehrt erst nach seinem Ende zurueck. */
    public void startModal(Component caller) {
        Window owner = Functions.getWindow(caller);
        // One-element array so the lambda can hand a caught error back to this method.
        Throwable[] error = new Throwable[1];
        Runnable run = () -> {
            try {
                mSuccess = body();
            } catch (Throwable t) {
                // Any throwable, runtime errors included, ends the run as unsuccessful.
                mSuccess = false;
                error[0] = t;
            }
        };
        // Registered for the whole run, so windows opened meanwhile can be exempted from the
        // dialog's modality through checkSetModalExclusionType.
        AktivitaetenVerwalter.getInstance().add(this);
        try {
            // Off the event thread there is nothing to block on, and headless there is no screen,
            // so the body runs synchronously in the caller's thread and no dialog appears.
            if (!SwingUtilities.isEventDispatchThread() || GraphicsEnvironment.isHeadless()) {
                run.run();
            } else {
                JDialog dialog = createDialog(owner);
                Thread thread = new Thread(() -> {
                    try {
                        run.run();
                    } finally {
                        // Dispose is queued to the event thread. This method runs on that thread,
                        // so the queued call can run only once setVisible below pumps events, and
                        // it cannot come before the dialog is shown.
                        SwingUtilities.invokeLater(dialog::dispose);
                    }
                }, String.valueOf(this));
                thread.start();
                // Blocks here, still dispatching events, until the worker's dispose closes the
                // dialog.
                dialog.setVisible(true);
                // The dialog is gone, so later setAbortEnabled calls only store the flag.
                mAbortButton = null;
            }
        } finally {
            AktivitaetenVerwalter.getInstance().remove(this);
        }
        if (error[0] != null) {
            ErrorHandler.handle(error[0], owner);
        }
    }

    private JDialog createDialog(Window owner) {
        JDialog dialog = new JDialog(owner, Functions.getTitle(), JDialog.DEFAULT_MODALITY_TYPE);
        // The window's close button does nothing, so the dialog ends only when the body ends.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JLabel main = new JLabel(String.valueOf(this));
        JLabel status = new JLabel(" ");
        // A range of 0..1000 gives steps of a tenth of a percent; setProgress maps 0..1 onto it.
        JProgressBar bar = new JProgressBar(0, 1000);
        mAbortButton = new JButton("Abbrechen");
        mAbortButton.setEnabled(mAbortEnabled);
        mAbortButton.addActionListener(e -> {
            // Only sets the flag, and the body stops when it next checks wasAborted; disabling the
            // button prevents repeated requests.
            abort();
            mAbortButton.setEnabled(false);
        });
        JPanel labels = new JPanel(new BorderLayout(0, 5));
        labels.add(main, BorderLayout.NORTH);
        labels.add(status, BorderLayout.CENTER);
        labels.add(bar, BorderLayout.SOUTH);
        JPanel pane = new JPanel(new BorderLayout(0, 10));
        pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pane.add(labels, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        buttons.add(mAbortButton);
        pane.add(buttons, BorderLayout.SOUTH);
        // Fixes the width at 400 and keeps the height from the layout.
        pane.setPreferredSize(new Dimension(400, pane.getPreferredSize().height));
        dialog.setContentPane(pane);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        // Replaces the activity's monitor, so Aktivitaet's status and progress calls reach this
        // dialog; the status overrides still call super for logging.
        setMonitor(new DefaultAktivitaetMonitor() {
            private int mSteps;
            private int mCount;

            @Override
            public void setMainStatus(String text) {
                super.setMainStatus(text);
                SwingUtilities.invokeLater(() -> main.setText(text));
            }

            @Override
            public void setStatus(String text) {
                super.setStatus(text);
                SwingUtilities.invokeLater(() -> status.setText(text));
            }

            @Override
            public void setNumberOfSteps(int number) {
                // A new step count restarts counting at zero.
                mSteps = number;
                mCount = 0;
                setProgress(0);
            }

            @Override
            public void step(int n) {
                mCount += n;
                // Without a positive step count, steps are still counted but the bar is left
                // unchanged, which also avoids dividing by zero.
                if (mSteps > 0) {
                    setProgress((float) mCount / mSteps);
                }
            }

            @Override
            public void setProgressUnknown() {
                SwingUtilities.invokeLater(() -> bar.setIndeterminate(true));
            }

            @Override
            public void setProgress(float val) {
                SwingUtilities.invokeLater(() -> {
                    // A definite value ends the indeterminate mode set by setProgressUnknown.
                    bar.setIndeterminate(false);
                    // For example, 3 steps of 8 gives 0.375, and round(375.0) is 375 of 1000.
                    bar.setValue(Math.round(val * 1000));
                });
            }
        });
        return dialog;
    }
}
