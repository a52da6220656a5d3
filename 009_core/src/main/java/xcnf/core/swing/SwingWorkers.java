package xcnf.core.swing;

import java.awt.Window;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import xcnf.core.Global;
import xcnf.core.swing.progress.ProgressDialog;
import xcnf.core.swing.progress.ProgressTracker;

/**
 * Runs work on a background thread while a modal progress dialog keeps the user interface alive,
 * and returns its result to the calling thread.
 * <p>
 * A failure of the work comes back as {@link ExecutionException}; if the user cancelled (or the work
 * threw one), {@link CancellationException} is raised once the work has ended.
 */
public final class SwingWorkers {

    private SwingWorkers() {
    }

    /** Work without a cancel button. */
    public static <R> R doInBackground(final Function<Cancellable, R> work) throws ExecutionException {
        return run(work, newDialog(false));
    }

    /** Work with a cancel button; the work polls {@link Cancellable#isCancelled()}. */
    public static <R> R doInBackgroundCancellable(final Function<Cancellable, R> work) throws ExecutionException {
        return run(work, newDialog(true));
    }

    /**
     * Work that reports its progress to the dialog of the given factory (see
     * {@code JDialogs.newVerboseCancellableProgressDialogFactory}).
     */
    public static <R> R doInBackgroundVerboseCancellable(final Function<ProgressTracker, R> work,
            final Supplier<ProgressDialog> dialogFactory) throws ExecutionException {
        return run(work, dialogFactory.get());
    }

    private static ProgressDialog newDialog(final boolean cancellable) {
        final Window owner = Global.getMainFrame();
        return new ProgressDialog(owner, "Bitte warten...", cancellable, false, null);
    }

    private static <R> R run(final Function<? super ProgressDialog, R> work, final ProgressDialog dialog) throws ExecutionException {
        final FutureTask<R> future = new FutureTask<>(() -> work.apply(dialog));
        final Thread worker = new Thread(() -> {
            future.run();
            Throwable failure = null;
            try {
                future.get();
            } catch (final ExecutionException exc) {
                failure = exc.getCause();
            } catch (final InterruptedException | CancellationException exc) {
                failure = exc;
            }
            dialog.finish(failure);
        }, "xcnf-background-work");
        worker.setDaemon(true);
        final boolean onEventThread = SwingUtilities.isEventDispatchThread();
        if (!onEventThread) {
            SwingUtilities.invokeLater(() -> dialog.setVisible(true)); // queued before the worker's finish
        }
        worker.start();
        if (onEventThread) {
            dialog.setVisible(true); // modal: returns when the dialog is closed
        }
        try {
            final R result = future.get();
            if (dialog.isCancelled()) {
                throw new CancellationException();
            }
            return result;
        } catch (final ExecutionException exc) {
            if (exc.getCause() instanceof final CancellationException cancelled) {
                throw cancelled;
            }
            throw exc;
        } catch (final InterruptedException exc) {
            Thread.currentThread().interrupt();
            throw new CancellationException("interrupted");
        }
    }
}
