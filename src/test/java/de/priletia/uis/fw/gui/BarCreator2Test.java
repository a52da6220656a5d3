/*
 * Builds a menu bar, a popup menu and a tool bar from the resource base /fw/Bar and checks text,
 * mnemonic, accelerator, checkbox state and icon, that each clicked item fires its action, and
 * that setState disables and re-enables the items of a named state.
 */
package de.priletia.uis.fw.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class BarCreator2Test {
    /**
     * Counts all action runs in one static counter, so the expected values rise by one per click
     * across the whole test.
     */
    public static class Zaehler extends AbstractAction {
        static int count;

        @Override
        public void actionPerformed(ActionEvent e) {
            count++;
        }
    }

    /**
     * Subclass so the test can see which action class the resources name for umbruch.
     */
    public static class Umschalter extends Zaehler {
    }

    @Test
    void buildsMenubarPopupAndToolbarWhoseItemsRunTheirActions() throws Exception {
        // Everything runs on the event dispatch thread, where Swing components are built and
        // clicked.
        SwingUtilities.invokeAndWait(() -> {
            BarCreator2 creator = new BarCreator2("/fw/Bar", BarCreator2Test.class);
            JMenu datei = creator.getMenubar("menubar").getMenu(0);
            assertEquals("Datei", datei.getText());
            assertEquals('D', datei.getMnemonic());
            JMenuItem oeffnen = datei.getItem(0);
            assertEquals("Öffnen", oeffnen.getText());
            assertEquals(KeyStroke.getKeyStroke("control O"), oeffnen.getAccelerator());
            oeffnen.doClick();
            assertEquals(1, Zaehler.count);
            assertEquals("Mehr", ((JMenu) datei.getItem(2)).getText());
            JCheckBoxMenuItem umbruch = (JCheckBoxMenuItem) datei.getItem(3);
            assertTrue(umbruch.isSelected());
            umbruch.doClick();
            assertEquals(2, Zaehler.count);
            assertInstanceOf(Umschalter.class, creator.getActionByResourceName("umbruch"));

            ((JMenuItem) creator.getPopupMenu("popup").getComponent(2)).doClick();
            assertEquals(3, Zaehler.count);

            AbstractButton button = (AbstractButton) creator.getToolbar("toolbar").getComponent(0);
            assertNotNull(button.getIcon());
            assertEquals("Datei öffnen", button.getToolTipText());
            button.doClick();
            assertEquals(4, Zaehler.count);

            // setState with a name alone disables the items of that state; passing false enables
            // them again.
            creator.setState("datei");
            assertFalse(button.isEnabled());
            assertFalse(oeffnen.isEnabled());
            creator.setState("datei", false);
            assertTrue(button.isEnabled());
        });
    }
}
