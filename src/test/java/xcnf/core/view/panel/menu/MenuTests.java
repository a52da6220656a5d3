package xcnf.core.view.panel.menu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import de.priletia.uis.xfw.gui.SwingDriver;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator.Wildcard;
import xcnf.core.context.ViewContext;
import xcnf.core.view.TestViews;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;

/** A panel of a test view, its context menu clicked and the dialogs answered. */
final class MenuTests {
    /** Answers a message or confirm dialog with its first option (OK, yes). */
    static final Consumer<JDialog> OK = answer(0);

    private MenuTests() {
    }

    /** The test views' database, the default context menu with cross tables and '*' as wildcard. */
    static ViewContext open() throws Exception {
        XCNFSettings.configurator().wildcard(Wildcard.ASTERIKS).configure();
        return TestViews.open();
    }

    /** The panel with these rows selected. */
    static SimpleViewPanel panel(final ViewContext context, final String viewName, final int... rows) throws Exception {
        final AtomicReference<SimpleViewPanel> panel = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> panel.set((SimpleViewPanel) ViewPanelGenerators.generateViewPanel(context, viewName)));
        select(panel.get(), rows);
        return panel.get();
    }

    static void select(final SimpleViewPanel panel, final int... rows) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            panel.getCnfTable().clearSelection();
            Arrays.stream(rows).forEach(row -> panel.getCnfTable().addRowSelectionInterval(row, row));
        });
    }

    static Object value(final SimpleViewPanel panel, final int row, final String column) {
        return ViewModels.getValueAt(panel.getViewModel(), row, column);
    }

    static JPopupMenu menu(final ViewPanel panel) throws Exception {
        final AtomicReference<JPopupMenu> menu = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> menu.set(StdFunc.createContextMenu(panel)));
        return menu.get();
    }

    /** The labels of the context menu's items (submenus' items after theirs). */
    static List<String> labels(final ViewPanel panel) throws Exception {
        return all(menu(panel), JMenuItem.class).stream().map(JMenuItem::getText).toList();
    }

    /** Clicks the enabled menu item and answers the dialogs it opens, one handler each. */
    @SafeVarargs
    static void click(final ViewPanel panel, final String label, final Consumer<JDialog>... dialogs) throws Exception {
        final JMenuItem item = all(menu(panel), JMenuItem.class).stream().filter(entry -> entry.getText().equals(label)).findFirst().orElse(null);
        assertTrue(item != null && item.isEnabled(), label);
        final CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            item.doClick(0);
            done.countDown();
        });
        for (final Consumer<JDialog> handler : dialogs) {
            final JDialog shown = SwingDriver.await(JDialog.class, dialog -> true);
            SwingUtilities.invokeAndWait(() -> handler.accept(shown));
            while (shown.isShowing()) {
                Thread.sleep(20);
            }
        }
        assertTrue(done.await(10, TimeUnit.SECONDS), label);
    }

    /** Answers an option pane with the n-th option. */
    static Consumer<JDialog> answer(final int option) {
        return dialog -> {
            final JOptionPane pane = all(dialog, JOptionPane.class).get(0);
            pane.setValue(pane.getOptions() == null ? (Object) option : pane.getOptions()[option]);
        };
    }

    /** Notes the dialog's text, then OK. */
    static Consumer<JDialog> read(final StringBuilder text) {
        return dialog -> {
            text.append(all(dialog, JTextArea.class).get(0).getText());
            OK.accept(dialog);
        };
    }

    /** The components of the type in the container, depth first (menus' items included). */
    static <T> List<T> all(final Container container, final Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (final Component component : container instanceof final JMenu menu ? menu.getMenuComponents() : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof final Container inner) {
                found.addAll(all(inner, type));
            }
        }
        return found;
    }
}
