package xcnf.core.swing.progress;

import xcnf.core.swing.Cancellable;

/**
 * Receives the progress of background work and tells whether it was cancelled.
 */
public interface ProgressTracker extends Cancellable {

    void setMaximum(int maximum);

    void setPercentPainted(boolean percentPainted);

    void setIndeterminate(boolean indeterminate);

    /** One step done. */
    void increaseValue();

    /** A line for the user. */
    void info(String message);

    /** A tracker that shows nothing and is never cancelled. */
    static ProgressTracker idle() {
        return new ProgressTracker() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void setMaximum(final int maximum) {
            }

            @Override
            public void setPercentPainted(final boolean percentPainted) {
            }

            @Override
            public void setIndeterminate(final boolean indeterminate) {
            }

            @Override
            public void increaseValue() {
            }

            @Override
            public void info(final String message) {
            }
        };
    }
}
