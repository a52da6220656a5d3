/*
 * Swing dialog for changing a database password, built on the framework's PasswordChangeDialog
 * with a fixed German title and the application's ErrorHandler. Its private helper logs in over
 * JDBC with the old password and then calls a stored function with the user name and the new
 * password. A null or zero integer result counts as success. Any other result, and any failure to
 * connect or to call, is shown to the user and yields false.
 */
package de.priletia.uis.xfw.gui.dialog;

import de.priletia.uis.fw.FWErrorHandler;
import de.priletia.uis.fw.gui.PasswordChangeDialog;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.PersCall;
import de.priletia.uis.xfw.gui.window.AppFrame;

import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.JOptionPane;

public class AppPasswordChangeDialog extends PasswordChangeDialog {

    private static final long serialVersionUID = 2433047477902133095L;
    
    private static final String TITLE = "Kennwort ändern";

    public AppPasswordChangeDialog(Window parent, String dbURL, String userName,
        boolean editableUserName) {
        super(parent, TITLE, dbURL, userName, editableUserName);
        // Only a dialog without an owner gets the application's default icon here.
        if (parent == null) {
            setIconImage(AppFrame.getDefaultIconImage());
        }
    }

    private boolean changePwdByStoredProc(String storedProc, String user, String oldPwd, String newPwd) {
        // The login itself uses the old password. Try-with-resources closes the connection on
        // every path, including the early returns inside.
        try (Connection connection = DriverManager.getConnection(getDBURL(), user, oldPwd)) {
            try {
                Integer result = new PersCall.PersCallSimpleFunc<Integer>(storedProc, java.sql.Types.INTEGER,
                    user, newPwd).exec(connection);
                // Null or 0 means success. Any other code, for example 1, leads to the message
                // about missing permission or an invalid new password, and the method returns
                // false.
                if (result == null || result.intValue() == 0) {
                    return true;
                }
                String message = "Das Kennwort des Benutzers " + user + " kann nicht geändert werden.";
                message += "\nKeine Berechtigung zum Ändern des Kennworts oder ungültiges neues Kennwort.";
                JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
                return false;
            } catch (Throwable e) {
                // A failure during the function call is reported here and then falls through to
                // the final return false.
                getErrorHandler().doShowError("Beim Ändern des Kennworts ist ein Fehler aufgetreten.\n", e,
                    this);
            }
        } catch (Throwable e) {
            // Connection failures, such as a rejected old password, get their own message and also
            // end in false.
            getErrorHandler().doShowError("Beim Verbinden zur Datenbank ist ein Fehler aufgetreten.\n", e,
                this);
        }
        return false;
    }

    /**
     * Routes every error display of the base dialog to the application-wide ErrorHandler
     * singleton.
     */
    @Override
    protected FWErrorHandler getErrorHandler() {
        return ErrorHandler.getInstance();
    }

}
