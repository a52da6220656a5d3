package alriren.build;

import java.util.Optional;

import javax.swing.UIManager;

/** The builder-interface.
 */
public interface Builder {

    /** Recursively parse a markup-document. (Sub-part of a) markup-document
     * builds an instance of a data-model, visitor and root-node of a widget-tree.
     *
     * @param viewName name of the view to build
     * @param restoreDimension whether to restore the dimension
     * @param restoreLocation whether to restore the location
     * @throws BuildException if building fails
     */
    void buildUI(String viewName, boolean restoreDimension, boolean restoreLocation)
    throws BuildException;

    /** Show the UI.
     */
    void open();

    /** Obtain UI-component.
     *
     * @param pname anonymous (form-)ID to obtain the associated UI-component
     * @return null or the corresponding UI-component
     */
    Object widgetAt(String pname);

    /** Obtain the application's frame.
     *
     * @return the application's frame
     */
    Object getAppFrame();

    /**
     * Obtain a <em>forified</em> property.
     *
     * @param pname property-key to lookup.
     * @return a value above that key or <em>null</em>.
     */
    String getProperty(String pname);

    /**
     * Obtain an <em>forified</em> icon.
     *
     * @param pname property-key to lookup.
     * @return a value above that key or <em>null</em>.
     */
    Object getImageIcon(String pname);

    /** Obtain the name of the fully qualified java class-name of
     * the look-and-feel used to paint UI-components.
     *
     * @return name of look-and-feel
     */
    default String getAppLookAndFeel() {
        // By default this reports whatever look-and-feel is currently installed in UIManager;
        // implementations override it to name a specific one.
        return UIManager.getLookAndFeel().getClass().getName();
    }

    /** Obtain an optional the name of the fully qualified java class-name of
     * the look-and-feel used to paint UI-components used to initialize
     * the main-window before switching to the standard look-and-feel
     * that is used by all other components.
     * If empty, no bootstrapping is used.
     *
     * @return optional name of look-and-feel
     */
    default Optional<String> getBootstrapLookAndFeel() {
        // The empty default means the main window is built directly with the standard
        // look-and-feel. Return a class name only when a different look-and-feel is needed while
        // initializing the main window.
        return Optional.empty();
    }
}
