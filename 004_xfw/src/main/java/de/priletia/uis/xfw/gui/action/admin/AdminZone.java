/*
 * Guards an administrative area with a password that must be entered once per AdminZone instance,
 * after which later calls pass without asking. enter opens a password dialog and blocks until it
 * closes. enterSilent instead listens for the password being typed on the focused component and
 * runs a callback on a match. Both read mFirstTime, which only a successful entry clears. A null
 * or empty password turns the guard off, and the inner KeyChecker and Dialog read the outer
 * password and zone name.
 */
package de.priletia.uis.xfw.gui.action.admin;

import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

public class AdminZone {

    private final String mPassword;
    private final String mZoneName;
    private final KeyChecker mKeyChecker = new KeyChecker();

    /**
     * Cleared either by enter or, later on the event thread, by the KeyChecker callback.
     */
    private boolean mFirstTime = true;

    public AdminZone() {
        this("Verwaltung");
    }

    public AdminZone(final String zoneName) {
        this(zoneName, "<admin-password>");
    }

    public AdminZone(final String zoneName, String password) {
        mPassword = password;
        mZoneName = zoneName;
    }

    /**
     * Blockierend!!!
     * 
     * @param caller
     * @return
     */
    public synchronized boolean enter(final Component caller) {

        if (mFirstTime) {
            // No password configured: access is granted but mFirstTime stays set, so nothing is
            // remembered.
            if (mPassword == null || mPassword.isEmpty()) {
                return true;
            }

            try {
                // A wrong or abandoned entry returns false and leaves mFirstTime set, so the next
                // call asks again.
                if (!checkPassword(caller))
                    return false;

                mFirstTime = false;
                return true;

            } catch (Throwable t) {

                // Any failure while showing or reading the dialog is reported and counts as denied
                // access.
                ErrorHandler.handle(t, Functions.getWindow(caller));
                return false;
            }
        }

        return true;
    }

    /**
     * Stille Prüfung ohne Dialog vor dem Beziehen des Schutzgebietes.
     * Verzichtet auf das Sperren des Threads.
     * 
     * @param caller
     * @param onSuccess
     */
    public synchronized void enterSilent(final Component caller, final Runnable onSuccess) {

        // With the guard active, this returns at once and runs onSuccess only once the password
        // has been typed; there is no failure callback, so a mismatch just stops listening.
        if (mFirstTime && mPassword != null && !mPassword.isEmpty()) {

            mKeyChecker.start(() -> {
                mFirstTime = false;
                onSuccess.run();
            });

            return;
        }

        // Already entered, or no password: the callback runs right away on the calling thread.
        onSuccess.run();
    }

    /*
     * Implementation
     */

    private boolean checkPassword(final Component caller) {

        // The password is read right after setVisible returns, which relies on the dialog blocking
        // until closed; it stays null unless OK was clicked.
        final Dialog d = new Dialog(Functions.getFrame(caller));
        d.setVisible(true);

        final String input = d.getPassword();
        return input != null ? input.equals(mPassword) : false;
    }

    /**
     * Matches typed characters against the password one at a time on the focused component. Each
     * key is appended to a buffer, an exact match runs the callback, and a buffer that is no
     * longer a prefix stops listening.
     */
    private final class KeyChecker extends KeyAdapter {

        private final StringBuilder input = new StringBuilder();

        private Component focusOwner;
        private Runnable onSuccess;

        public void start(final Runnable onSuccess) {

            this.onSuccess = onSuccess;

            // Focus moves to the main component first; invokeLater attaches the listener only
            // after the focus request has had a chance to take effect.
            Component mainComp = Functions.getMainComponent();
            if (mainComp != null) {
                mainComp.requestFocusInWindow();
            }

            SwingUtilities.invokeLater(this::startListen);
        }

        private void startListen() {

            // The buffer is cleared for each attempt, so keys typed earlier never count.
            this.input.setLength(0);

            this.focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

            if (this.focusOwner != null) {
                // Removing before adding keeps the listener from being registered twice when start
                // is called repeatedly.
                this.focusOwner.removeKeyListener(this);
                this.focusOwner.addKeyListener(this);
            }
        }

        private void endListen() {

            this.focusOwner.removeKeyListener(this);
            this.onSuccess = null;
        }

        private void handleSuccess() {

            // Captured before endListen clears the field, so the callback can still run
            // afterwards.
            final Runnable toRun = this.onSuccess;
            endListen();

            if (toRun != null)
                toRun.run();
        }

        private void handleFailure() {

            endListen();
        }

        @Override
        public void keyTyped(final KeyEvent event) {

            char c = event.getKeyChar();
            this.input.append(c);

            final String test = this.input.toString();

            // With password "abc", typing "a" and then "b" keeps listening and "c" succeeds, while
            // an "x" at any point fails because the buffer is no longer a prefix.
            if (mPassword.equals(test)) {
                handleSuccess();
            } else if (!mPassword.startsWith(test)) {
                handleFailure();
            }
        }
    }

    /*
     * Internal Dialog.
     */

    private final class Dialog extends DefaultDialog {

        private static final long serialVersionUID = 3487429875378357233L;

        private final JPasswordField mCmdField = new JPasswordField();
        /**
         * Shadows the outer password and holds only what the user typed; okClicked is the only
         * place that sets it.
         */
        private String mPassword;

        public Dialog(final Window owner) {

            super(owner, mZoneName, true, (byte) 3, true);

            JPanel inputPanel = new JPanel(new BorderLayout());
            JLabel title = new JLabel();

            title.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            title.setText("Bitte geben Sie das Kennwort ein.");

            inputPanel.add(title, BorderLayout.NORTH);
            inputPanel.add(mCmdField, BorderLayout.SOUTH);

            setContent(inputPanel);

            // Pressing Enter in the password field triggers the OK button.
            getRootPane().setDefaultButton(getOkButton());

            setResizable(true);
            pack();

            setLocationRelativeTo(owner);
        }

        public String getPassword() {
            return mPassword;
        }

        public void okClicked() {

            Component caller = getOkButton();

            try {
                mPassword = new String(mCmdField.getPassword());
                setVisible(false);
                dispose();

            } catch (Throwable t) {

                ErrorHandler.handle(t, Functions.getWindow(caller));
            }
        }

        @Override
        public void setVisible(final boolean v) {

            super.setVisible(v);

            if (v) {
                // The field gets focus every time the dialog is shown, so the user can type at
                // once.
                mCmdField.requestFocus();
            }
        }
    }
}
