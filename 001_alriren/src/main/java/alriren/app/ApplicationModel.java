package alriren.app;

import java.net.URL;

import alriren.build.Builder;
import alriren.swing.build.SwingBuilder;

/**
 * Application Front-End.
 */
public abstract class ApplicationModel {
    /** Default name of the initially called view.
     * Will be called with the default-builder of this application.
     */
    protected static final String DEFAULT_VIEW_NAME = "main";

    /** The builder instance created on first access. */
    private volatile Builder builder;

    private boolean controlDown;
    private boolean doubleClick;

    public void setControlDown(boolean val) {
        controlDown = val;
    }
    public boolean isControlDown() {
        return controlDown;
    }

    public void setDoubleClick(boolean val) {
        doubleClick = val;
    }
    public boolean isDoubleClick() {
        return doubleClick;
    }

    /** CTOR. */
    public ApplicationModel() {
      super();
    }

    /** Lookup UI descriptor by means of this class-loader.
     * @return URL of expected UI-definition
     */
    public abstract URL getUI();

    /** Obtain NEW builder instance of this application.
     * This factory-method is supposed to create a NEW instance
     * of an AbstractBuilder instance.
     * @return the builder to use
     * @throws ApplicationException on failure
     */
    public Builder builderFactory() throws ApplicationException {
        // Default factory. Subclasses override it to supply a different builder; builder() caches
        // the result.
        return new SwingBuilder(this);
    }

    /** Obtain lazily INTERNAL builder instance of this application.
     * @return the builder to use
     * @throws ApplicationException on failure
     */
    public final Builder builder() throws ApplicationException {
        // This check is unsynchronized, so concurrent first calls can each invoke builderFactory.
        // volatile only makes the stored instance visible to other threads.
        if (null == builder) {
            builder = builderFactory();
        }
        return builder;
    }

    /**
     * (Re-)Open this application.
     *
     * @throws ApplicationException if building or opening the view fails
     */
    public void open() throws ApplicationException {
        // Always builds the "main" view, restoring its dimension but not its location.
        final String viewName = DEFAULT_VIEW_NAME;
        try {
            builder().buildUI(viewName, true, false);
            // This call returns the same instance that the previous line cached.
            builder().open();
        } catch (Exception exc) {
            // Any exception, including BuildException, is wrapped with the view name. The original
            // is kept as the cause.
            throw new ApplicationException("Failed to open '" + viewName + "' view.", exc);
        }
    }

    /** Cleanup.
     *      Should <code>java.lang.System.exit(int)</code>
     */
    public abstract void close();

    /** Obtain UI-component with given name.
     * @param name of the widget
     * @return NULL or the associated widget
     */
    public Object widgetAt(String name) {
      // Reads the field directly, so it never triggers building. It returns null until builder()
      // has been called once.
      return (null == builder) ? null : builder.widgetAt(name);
    }

    /** Hook to override by concrete sub-class.
     * To e.g. set properties that should take precedence
     *      over user-properties and system-properties.
     * Default implementation does nothing.
     * Overriding method should call "super.preBuild(otherBuilder)"
     * @param otherBuilder the builder to prepare
     */
    public void preBuild(Builder otherBuilder) {
        // nothing
    }

    /**
     * Hook to override by concrete sub-class.
     * To perform custom initialization of view, e.g.
     * setting data-models to GUI-widgets, etc.
     * Default implementation does nothing.
     * @param otherBuilder the builder to finish
     * @throws ApplicationException on failure
     */
    public void postBuild(Builder otherBuilder) throws ApplicationException {
        // nothing
    }

    /**
     * Called after open.
     * To be overriden by subclasses.
     * Default implementation does nothing.
     *
     * @param view the builder of the opened view
     */
    public void postOpen(Builder view) {
        // nothing
    }
}
