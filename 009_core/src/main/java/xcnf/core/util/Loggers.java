package xcnf.core.util;

import org.slf4j.Logger;

/**
 * Logs throwables that were dealt with and are not passed on.
 */
public final class Loggers {

    private Loggers() {
    }

    /** The program reacted to it. */
    public static void logHandledThrowable(final Logger logger, final Throwable throwable) {
        logger.debug("handled: {}", throwable.toString(), throwable);
    }

    /** Nothing needs to be done about it (e.g. a cancel). */
    public static void logIgnoredThrowable(final Logger logger, final Throwable throwable) {
        logger.trace("ignored: {}", throwable.toString(), throwable);
    }

    /** It was shown to the user elsewhere. */
    public static void logMaskedThrowable(final Logger logger, final Throwable throwable) {
        logger.debug("reported elsewhere: {}", throwable.toString(), throwable);
    }
}
