package xcnf.core.swing.progress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Issues each message both to a progress tracker and to the log.
 */
public final class ProgressTickerMultiplexer {
    private static final Logger logger = LoggerFactory.getLogger(ProgressTickerMultiplexer.class);

    private final ProgressTracker tracker;

    public ProgressTickerMultiplexer(final ProgressTracker tracker) {
        this.tracker = tracker;
    }

    public void issue(final String message) {
        logger.info(message);
        tracker.info(message);
    }
}
