/*
 * Login form that collects a user name and a password and can offer a button that opens
 * AppPasswordChangeDialog and copies its results back into the form. The constructor prefills the
 * fields from overridable initial values, builds the layout, centres the dialog on the screen and
 * shows it. okClicked stores the field contents and sets mHaveResult; cancelClicked clears the
 * flag. getUserIdentification returns null unless OK was pressed. After each showing, a shared
 * FocusHandler skips, on their first focus gain, the fields that already hold text, so the cursor
 * tends to land on the first empty field.
 */
package de.priletia.uis.xfw.gui.dialog;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.AbstractInputDialog;
import de.priletia.uis.fw.gui.LabeledPairLayout;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardActionListener;
import de.priletia.uis.xfw.gui.window.AppFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Dialog zum Anmelden eines Benutzers. Es wird ein Formular mit Benutzername
 * und Kennwort dargestellt. Der Dialog bietet optional eine Aktion
 * "Kennwort ändern" an.
 */
public class LoginDialog extends AbstractInputDialog {

    private static final long serialVersionUID = 6928982185818837489L;

    /**
     * Holds the prefill value until OK is pressed, then the value typed at that moment. The same
     * applies to mPassword below.
     */
    private String mUsername;

    private String mPassword;

    private final JTextField mUsernameField;

    private final JPasswordField mPasswordField;

    /**
     * True only after okClicked. Cancel resets it, which makes getUserIdentification return null.
     */
    private boolean mHaveResult;

    /**
     * A single instance, so makeVisible can remove it before adding it again.
     */
    private final FocusHandler mFocusHandler = new FocusHandler();

    /**
     * Immutable pair of user name and password handed out after a confirmed login.
     */
    public static class UserIdentification {
        private final String user;
        private final String password;
        public UserIdentification(String user, String password) {
            this.user = user;
            this.password = password;
        }
        public String getUser() {
            return user;
        }
        public String getPassword() {
            return password;
        }
    }

    public LoginDialog(Window owner) {
        this(owner, "Anmelden");
    }

    public LoginDialog(Window owner, String title) {
       this(owner, title, true);
    }

    public LoginDialog(Window owner, String title, boolean pwdAendern) {
        super(owner, title, true, (byte) 3, true);
        // Only an ownerless dialog gets the application's default icon.
        if (owner == null) {
            setIconImage(AppFrame.getDefaultIconImage());
        }
        getRootPane().setDefaultButton(getOkButton());

        mHaveResult = false;
        String initialUserName = getInitialUserName();
        String initialPassword = getInitialPassword();
        // Prefill happens only when the initial user name is not empty. With the default "" values
        // both fields stay null, and setText(null) leaves the fields blank.
        if (initialUserName != null && !initialUserName.isEmpty()) {
            mUsername = initialUserName;
            mPassword = initialPassword;
        }

        mUsernameField = new JTextField(28);
        mUsernameField.setText(mUsername);
        mPasswordField = new JPasswordField(28);
        mPasswordField.setText(mPassword);

        JPanel contentPane = new JPanel(new BorderLayout());

        JPanel inputPane = new JPanel(new LabeledPairLayout());
        /* 1) Benutzername */
        inputPane.add(new JLabel("Benutzername:"), "label");
        inputPane.add(mUsernameField, "field");
        /* 2) Kennwort */
        mPasswordField.addActionListener(e -> getOkButton().doClick()); // Enter->OK
        inputPane.add(new JLabel("Kennwort:"), "label");
        inputPane.add(mPasswordField, "field");
        
        // The one- and two-argument constructors pass true, so only this constructor can hide the
        // button.
        if (pwdAendern) {
            JButton kennwortButton = new JButton("Kennwort ändern");
            kennwortButton.addActionListener(StandardActionListener
                .of(e -> changePasswordClicked(Functions.getComponent(e))));
            addButton(kennwortButton);
        }

        contentPane.add(inputPane, BorderLayout.NORTH);

        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        setContent(contentPane);

        pack();
        setResizable(false);

        // Setze den Dialog mittig auf den Bildschirm
        Dimension windowSize = this.getSize();
        // Centring example: a 1920×1080 screen and a 400×150 window give x = 760 and y = 465.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        this.setBounds((screenSize.width - windowSize.width) / 2, (screenSize.height - windowSize.height) / 2,
            windowSize.width, windowSize.height);

        // The dialog is shown as the last step of construction.
        makeVisible();
    }

    /**
     * Setze den in diesem Dialog eingestellten Benutzernamen.
     * 
     * @see getUserIdentification
     */
    public void setUserName(String user) {
        // The field is updated as well, because okClicked later reads the field, not this field
        // value.
        mUsername = user;
        mUsernameField.setText(mUsername);
    }

    /**
     * Setze das in diesem Dialog eingestellte Kennwort.
     * 
     * @see getUserIdentification
     */
    public void setPassword(String password) {
        mPassword = password;
        mPasswordField.setText(password);
    }

    public void reopen() {
        makeVisible();
    }

    private void makeVisible() {
        // Removing before adding keeps the handler from being registered twice after reopen().
        // Since the handler removes itself on its first focus gain, adding it again re-arms it for
        // the next showing.
        mUsernameField.removeFocusListener(mFocusHandler);
        mPasswordField.removeFocusListener(mFocusHandler);
        mUsernameField.addFocusListener(mFocusHandler);
        mPasswordField.addFocusListener(mFocusHandler);
        getRootPane().setDefaultButton(getOkButton());
        setVisible(true);
    }

    /**
     * Liefere einen initialen Benutzernamen für das Anmelden.
     * <p>
     * Diese Implementierung liefert einen leeren String.
     */
    protected String getInitialUserName() {
        // A subclass that returns a non-empty name here makes the constructor prefill both fields,
        // the password taken from getInitialPassword().
        return "";
    }

    /**
     * Liefere ein initiales Kennwort für das Anmelden.
     * <p>
     * Diese Implementierung liefert einen leeren String.
     */
    protected String getInitialPassword() {
        return "";
    }

    /**
     * Löse Aktion aus, wenn OK-Button gedrückt.
     * <p>
     * Merke Daten.
     */
    public void okClicked() {
        mUsername = mUsernameField.getText();
        // getPassword() returns a char array, which is turned into a String for
        // UserIdentification.
        mPassword = String.valueOf(mPasswordField.getPassword());
        mHaveResult = true;
        setVisible(false);
        dispose();
    }

    /**
     * Löse Aktion aus, wenn Cancel-Button gedrückt.
     */
    public void cancelClicked() {
        // Clearing the flag discards any earlier OK result, so cancelling after reopen() also
        // yields null.
        mHaveResult = false;
        setVisible(false);
        dispose();
    }

    private void changePasswordClicked(Component comp) throws FWException {
        String loginUserName = mUsernameField.getText();
        // An empty login name is passed as editableUserName = true, so the user types the name in
        // the change dialog instead.
        boolean emptyLoginUserName = loginUserName == null || loginUserName.isEmpty();
        AppPasswordChangeDialog dialog = new AppPasswordChangeDialog(Functions.getFrame(comp),
            AppSettings.getInstance().getDatabaseURL(), loginUserName, emptyLoginUserName);
        dialog.setVisible(true);
        // Read after setVisible returns, once the change dialog has been closed.
        String userName = dialog.getUserName();
        // When the form had no user name, the one entered in the change dialog is taken over and
        // focus moves on from the name field.
        if (emptyLoginUserName) {
            mUsernameField.setText(userName);
            mUsernameField.transferFocus();
            loginUserName = userName;
        }
        Optional<String> changedPassword = dialog.getChangedPassword();
        if (changedPassword.isPresent()) {
            // The new password is copied only when the change dialog's user is the login user. For
            // example, after changing the password of "admin" while the form shows "guest", the
            // password field stays unchanged.
            if (userName.equals(loginUserName)) {
                mPasswordField.setText(changedPassword.get());
                mPasswordField.transferFocus();
            }
        }
    }

    /**
     * Liefere die eingestellten Benutzer-Identifizierungen.
     */
    public UserIdentification getUserIdentification() {
        // Null until OK has been pressed, and after a cancel.
        if (!mHaveResult) {
            return null;
        }
        return new UserIdentification(mUsername, mPassword);
    }

    /* Steuere Focus: */

    private class FocusHandler extends FocusAdapter {

        @Override
        public void focusGained(FocusEvent e) {
            Component comp = e.getComponent();
            if (comp == null) {
                return;
            }
            // The handler removes itself, so it acts only on the first focus gain per field after
            // each makeVisible().
            comp.removeFocusListener(this);
            String text = null;
            if (comp == mUsernameField) {
                text = mUsernameField.getText();
            } else if (comp == mPasswordField) {
                text = String.valueOf(mPasswordField.getPassword());
            }
            // Text is null only for a component that is neither field. Such a component is
            // ignored.
            if (text != null) {
                if (!text.isEmpty()) {
                    // A filled field passes focus on. For example, a prefilled user name sends the
                    // cursor to the password field, and if that is filled too, focus moves on
                    // again to the next component.
                    comp.transferFocus();
                }
            }
        }
    }

}
