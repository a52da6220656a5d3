/*
 * Helpers for driving shown Swing windows from a test thread. await polls the open windows until
 * one of a type passes a test, and all collects the components of a type from a component tree.
 * fill, texts, click and closeMessage build on those two. Changes to components run on the event
 * dispatch thread, either awaited or queued, while await blocks the caller until the window shows.
 */
package de.priletia.uis.xfw.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Bedient gezeigte Fenster aus dem Testthread: warten, ausfuellen, klicken, Meldungen schliessen. */
public final class SwingDriver {
    private SwingDriver() {
    }

    /**
     * Checks up to 200 times with 50 ms pauses, about 10 seconds, then fails with AssertionError;
     * the empty invokeAndWait lets events already queued run before the window is returned.
     */
    public static <T extends Window> T await(Class<T> type, Predicate<T> test) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) {
                    SwingUtilities.invokeAndWait(() -> { });
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("kein " + type.getSimpleName());
    }

    /** Schliesst die gezeigte Meldung und liefert ihren Text. */
    public static String closeMessage() throws Exception {
        JDialog d = await(JDialog.class, w -> !all(w, JOptionPane.class).isEmpty());
        JOptionPane pane = all(d, JOptionPane.class).get(0);
        // The value is queued rather than awaited, so the test thread is not held while the dialog
        // closes; the message is read from the pane meanwhile.
        SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
        return String.valueOf(pane.getMessage());
    }

    /**
     * Values go into the text fields in the tree order of all: the first value into the first
     * field found. More values than fields makes get throw inside invokeAndWait.
     */
    public static void fill(Container c, String... values) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            List<JTextComponent> fields = new ArrayList<>(all(c, JTextField.class));
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
        });
    }

    public static List<String> texts(Container c) {
        // Password fields are JTextField subclasses, so they are listed too, with their content
        // taken from getPassword.
        return all(c, JTextField.class).stream().map(f -> f instanceof JPasswordField p ? new String(p.getPassword()) : f.getText()).toList();
    }

    public static void click(Container c, String text) {
        // Takes the first button whose text equals exactly; none makes orElseThrow throw
        // NoSuchElementException.
        AbstractButton button = all(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Collects depth first in preorder: the component itself, then each child's subtree in turn.
     */
    public static <T> List<T> all(Component c, Class<T> type) {
        List<T> result = new ArrayList<>();
        if (type.isInstance(c)) {
            result.add(type.cast(c));
        }
        if (c instanceof Container container) {
            for (Component child : container.getComponents()) {
                result.addAll(all(child, type));
            }
        }
        return result;
    }
}
