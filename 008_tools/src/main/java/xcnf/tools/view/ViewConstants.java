package xcnf.tools.view;

/**
 * Literal Constants used in Views.
 */
public final class ViewConstants {

    /**
     * One shared definition of the view name, so every use agrees.
     */
    public static final String X_BUTTON_VIEW_NAME = "XButton";

    private ViewConstants() {
        // utility class
    }

}
