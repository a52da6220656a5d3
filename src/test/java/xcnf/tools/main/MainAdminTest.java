/*
 * Checks the main window of the admin tool, started through AdminTests.start, which uses an
 * in-memory H2 database. The first test reads the window title, the command buttons in order and
 * the window menu after one view has been opened. The second test puts unsaved edits into two
 * views, closes the main window and answers the confirmation dialog of each view. It then checks
 * that a cancel keeps the program and the last-asked view open.
 */
package xcnf.tools.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.core.view.frame.ViewFrameTest.edt;
import static xcnf.core.view.frame.ViewFrameTest.find;
import static xcnf.tools.AdminTests.answer;
import static xcnf.tools.AdminTests.onEdt;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import xcnf.core.swing.CtrlButton;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.tools.AdminTests;

/** The XCNF-Developer's main frame: title, buttons of view XButton, window menu; closing asks each view frame. */
class MainAdminTest {

    @Test
    void startsWithTitleButtonsAndWindowMenu() throws Exception {
        final JFrame main = AdminTests.start();
        // The title holds the JDBC URL of the in-memory database "admin", the user XCNF_ADMIN and
        // the number shown; ".+" and ".*" allow any version text and URL options.
        assertTrue(main.getTitle().matches("XCNF-Developer \\(.+\\): jdbc:h2:mem:admin;.*, XCNF_ADMIN, 999 \\(999\\)"), main.getTitle());
        // The CtrlButton texts must appear in exactly this order, because the list's string form
        // is compared as a whole.
        assertEquals("[Views, Schlüssellisten, Buttons, DIP-Test, Cmd-Panel-Klassen, Modell-Klassen, Weg, Bleibt]",
            find(main, CtrlButton.class).stream().map(CtrlButton::getText).toList().toString());
        AdminTests.open("Views", "XView");
        // The first menu of the menu bar is taken as the window menu, and it is checked by its
        // text "Fenster".
        final JMenu windows = find(main.getJMenuBar(), JMenu.class).get(0);
        assertTrue(Arrays.stream(windows.getMenuComponents()).map(item -> ((JMenuItem) item).getText()).toList()
            .containsAll(List.of("Anordnen...", "Views")) && windows.getText().equals("Fenster"));
    }

    @Test
    void closingAsksEachWindowAndACancelKeepsTheProgramRunning() throws Exception {
        final JFrame main = AdminTests.start();
        // All internal frames are closed first, because the desktop is shared between tests and
        // every open frame would add its own dialog.
        onEdt(() -> Arrays.stream(XcnfInternalFrame.getDesktop().getAllFrames()).forEach(JInternalFrame::dispose));
        for (final String[] view : new String[][] {{"Buttons", "XButton"}, {"DIP-Test", "XDipTest"}}) {
            // One cell of each view is edited so that each view has a pending change for the
            // closing step to ask about.
            AdminTests.open(view[0], view[1]).getViewModel().setValueAt("x", 0, 1);
        }
        // The closing event is posted to the event thread rather than sent directly, because the
        // dialogs it raises are modal and this thread must stay free to answer them.
        SwingUtilities.invokeLater(() -> main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING)));
        final List<String> asked = new ArrayList<>();
        // The first dialog is answered with No and the second with Cancel; the cancel must stop
        // the whole closing.
        for (final int answer : new int[] {JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION}) {
            AdminTests.waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof JDialog));
            // The showing dialog's title names the view being asked about.
            asked.add(Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JDialog).map(w -> ((JDialog) w).getTitle()).findFirst().get());
            answer(asked.getLast(), null, answer);
        }
        assertEquals(Set.of("Buttons", "DIP-Test"), Set.copyOf(asked));
        assertTrue(main.isShowing());
        // Only the view asked second is still open: the No answer let the first frame close, and
        // the Cancel stopped the rest.
        assertEquals(List.of(asked.get(1)), Arrays.stream(XcnfInternalFrame.getDesktop().getAllFrames()).map(JInternalFrame::getTitle).toList());
    }
}
