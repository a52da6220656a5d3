/*
 * Centers a component, by its current size, on screen.
 */
package jwizardcomponent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

/** Stands in for the JWizardComponent library's helper class. */
public final class Utilities {

    private Utilities() {
    }

    public static void centerComponentOnScreen(final Component component) {
        final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        component.setLocation((screen.width - component.getWidth()) / 2, (screen.height - component.getHeight()) / 2);
    }
}
