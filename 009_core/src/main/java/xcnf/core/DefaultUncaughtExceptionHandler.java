package xcnf.core;

/**
 * Reports exceptions that no one caught to the user.
 */
public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(final Thread thread, final Throwable failure) {
        Global.err(Global.getViewContext(), "Unerwarteter Fehler in " + thread.getName(), failure);
    }
}
