package alriren.app;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.net.URL;

import alriren.widgets.SplashWindow;

/** Launches the main application behind a splash window. */
public abstract class ApplicationLauncher {
    /** CTOR. */
    public ApplicationLauncher() {
        super();
    }

    /** Image used as background of splash window.
     * @return url of splash-image or <code>null</code>
     */
    public abstract URL getSplashImage();

    /** Name of target class whose <code>main</code> method is invoked.
     * @return name of that class
     */
    public abstract String getApplicationClass();

    /**
     * Start main-application.
     * Display a splash screen and invoke the
     * <code>main(String[])</code> method of the target class.
     *
     * @param args command-line args
     */
    @SuppressWarnings({ "boxing" })
    protected void launch(String[] args) {
        // create SPLASH
        URL it = getSplashImage();
        // The splash is shown only when an image URL is supplied; otherwise splash stays null and
        // the disposal below skips it.
        final Frame splash = (null == it) ? null
                : SplashWindow.splash(Toolkit.getDefaultToolkit().createImage(it));

        try {
            try {
                Class<?> clazz = getClass().getClassLoader().loadClass( getApplicationClass() );
                // main is static, so the receiver passed to invoke is ignored. args is wrapped in
                // an Object[] so the whole array becomes the single String[] argument.
                clazz.getMethod("main", new Class[] {String[].class}).invoke(this, new Object[] {args});
            } catch (Throwable x) {
                x.printStackTrace();
                System.err.flush();
                // Any failure to load or run main ends the JVM with status 911. System.exit does
                // not return, so the finally block does not run on this path.
                System.exit(911);
            }
        } finally {
            // Disposal is queued on the event-dispatch thread, so it runs after main returns and
            // after any UI work main has already queued.
            EventQueue.invokeLater( () -> { if (null != splash) splash.dispose(); } );
        }
    }
}
