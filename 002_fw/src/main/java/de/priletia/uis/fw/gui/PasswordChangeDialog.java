/*
 * Modal dialog that changes a database user's password. It asks for the user, the old password and
 * the new one twice, connects over JDBC with the old password and issues ALTER USER. okClicked
 * checks the input, calls changePassword and records the new password and closes only if that
 * succeeds. getChangedPassword is therefore empty after a cancel or a failure.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.FWErrorHandler;

import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Aendert das Datenbank-Kennwort eines Benutzers: meldet sich mit dem alten Kennwort an und setzt
 * das neue. {@link #getChangedPassword()} liefert danach das neue Kennwort.
 */
public class PasswordChangeDialog extends AbstractInputDialog {
    private static final long serialVersionUID = 1L;

    private final String mDBURL;
    private final JTextField mUser = new JTextField(20);
    private final JPasswordField mOld = new JPasswordField(20);
    private final JPasswordField mNew = new JPasswordField(20);
    private final JPasswordField mRepeat = new JPasswordField(20);
    /**
     * Set only after a successful change; otherwise it stays null.
     */
    private String mChanged;

    public PasswordChangeDialog(Window parent, String title, String dbURL, String userName, boolean editableUserName) {
        super(parent, title, true, OK_CANCEL_BUTTON, true);
        mDBURL = dbURL;
        mUser.setText(userName);
        mUser.setEditable(editableUserName);
        // Labels and fields are added alternately, so LabeledPairLayout pairs them into four rows.
        JPanel pane = new JPanel(new LabeledPairLayout());
        pane.add(new JLabel("Benutzer"), "label");
        pane.add(mUser, "field");
        pane.add(new JLabel("Altes Kennwort"), "label");
        pane.add(mOld, "field");
        pane.add(new JLabel("Neues Kennwort"), "label");
        pane.add(mNew, "field");
        pane.add(new JLabel("Kennwort wiederholen"), "label");
        pane.add(mRepeat, "field");
        setContent(pane);
        pack();
        setLocationRelativeTo(parent);
    }

    public String getDBURL() {
        return mDBURL;
    }

    public String getUserName() {
        return mUser.getText().trim();
    }

    /** Das neue Kennwort, wenn es geaendert wurde. */
    public Optional<String> getChangedPassword() {
        return Optional.ofNullable(mChanged);
    }

    /**
     * Returns a new handler on each call; a subclass can override this to report errors
     * differently.
     */
    protected FWErrorHandler getErrorHandler() {
        return new FWErrorHandler();
    }

    @Override
    public void okClicked() {
        char[] pwd = mNew.getPassword();
        // An empty new password or a repetition that differs shows a warning and keeps the dialog
        // open without touching the database.
        if (pwd.length == 0 || !Arrays.equals(pwd, mRepeat.getPassword())) {
            JOptionPane.showMessageDialog(this, "Das neue Kennwort fehlt oder die Wiederholung weicht ab.", getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            changePassword(getUserName(), new String(mOld.getPassword()), new String(pwd));
        } catch (SQLException ex) {
            // On failure the dialog stays open and mChanged stays unset, so the user can correct
            // the input and try again.
            getErrorHandler().doShowError("Das Kennwort konnte nicht geändert werden.", ex, this);
            return;
        }
        mChanged = new String(pwd);
        setVisible(false);
        dispose();
    }

    /** Meldet sich mit dem alten Kennwort an und setzt das neue (Oracle; H2 mit eigener Syntax). */
    protected void changePassword(String user, String oldPwd, String newPwd) throws SQLException {
        // The user name becomes part of the statement text, so it must be a letter followed by
        // letters, digits, _, $ or #. Otherwise an SQLException is thrown before any connection is
        // made.
        if (!user.matches("[A-Za-z][A-Za-z0-9_$#]*")) {
            throw new SQLException("Ungültiger Benutzername: " + user);
        }
        // Connecting with the old password is what checks it: a wrong password fails here with an
        // SQLException.
        try (Connection con = DriverManager.getConnection(mDBURL, user, oldPwd)) {
            // On H2 the new password is passed as a bind parameter. Other databases get it inside
            // double quotes, so a new password containing a double quote is refused.
            if ("H2".equals(con.getMetaData().getDatabaseProductName())) {
                try (PreparedStatement ps = con.prepareStatement("alter user " + user + " set password ?")) {
                    ps.setString(1, newPwd);
                    ps.execute();
                }
            } else if (newPwd.indexOf('"') >= 0) {
                throw new SQLException("Das Kennwort darf kein \" enthalten.");
            } else {
                try (PreparedStatement ps = con.prepareStatement("alter user " + user + " identified by \"" + newPwd + "\"")) {
                    ps.execute();
                }
            }
        }
    }

    @Override
    public void cancelClicked() {
        setVisible(false);
        dispose();
    }
}
