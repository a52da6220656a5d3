/*
 * Reports errors by first unwrapping transaction and reflection wrappers, then logging the full
 * text and showing a dialog with the short message. The short message joins the caller's text with
 * the error's message. The long one adds FWException details, the cause chain and the stack trace;
 * it is what the details button shows and what the log gets when details are requested. Subclasses
 * can change each piece through the protected builders.
 */
package de.priletia.uis.fw;

import de.priletia.uis.fw.gui.Functions;

import java.awt.Component;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zeigt und protokolliert Fehler: eine kurze Meldung mit Knopf fuer die ausfuehrliche Meldung
 * (Details der FWException, Ursachen, Stacktrace).
 */
public class FWErrorHandler {
    private static final Logger logger = LoggerFactory.getLogger(FWErrorHandler.class);

    /**
     * Logs with details before opening the modal dialog; the second option is a button component,
     * so the option pane shows it next to OK.
     */
    public void doShowError(String text, Throwable error, Component parent) {
        Throwable t = processThrowable(error);
        doLogError(text, t, true);
        Object[] options = { "OK", createDetailsButton(text, t) };
        JOptionPane.showOptionDialog(parent, createGeneralMessage(text, t), createDialogTitle(), JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE, null, options, options[0]);
    }

    /** Protokolliert den Fehler und liefert die protokollierte Meldung. */
    public String doLogError(String text, Throwable error, boolean includeDetails) {
        Throwable t = processThrowable(error);
        String msg = createLogMessage(createGeneralMessage(text, t), getDetails(t), t, includeDetails);
        // With includeDetails the throwable is also handed to the logger; without it only the
        // short message is logged.
        logger.error(msg, includeDetails ? t : null);
        return msg;
    }

    /** Packt Huellen aus, hinter denen der eigentliche Fehler steckt. */
    protected Throwable processThrowable(Throwable t) {
        // Recursion strips nested wrappers: a transaction abort around an
        // InvocationTargetException yields its target, while a wrapper with no inner error is
        // returned as is.
        if (t instanceof FWTransactionAbortedException ta && ta.getOriginal() != null) {
            return processThrowable(ta.getOriginal());
        }
        if (t instanceof InvocationTargetException ite && ite.getTargetException() != null) {
            return processThrowable(ite.getTargetException());
        }
        return t;
    }

    protected String createGeneralMessage(String text, Throwable t) {
        String msg = t == null ? null : t.getMessage() != null ? t.getMessage() : t.getClass().getName();
        // Example: text "Speichern" and an IOException without a message give "Speichern", a line
        // break, then "java.io.IOException". A null side is dropped, and if both are null the
        // result is null.
        return text == null ? msg : msg == null ? text : text + "\n" + msg;
    }

    /** Details der FWException und die Meldungen der Ursachen. */
    protected String getDetails(Throwable t) {
        StringBuilder sb = new StringBuilder();
        if (t instanceof FWException fw && fw.getDetails() != null) {
            sb.append(fw.getDetails()).append('\n');
        }
        // Walks the causes below t, one line each, and stops at null or at a throwable that is its
        // own cause; t itself is not listed.
        for (Throwable c = t == null ? null : t.getCause(); c != null && c != c.getCause(); c = c.getCause()) {
            sb.append("Ursache: ").append(c).append('\n');
        }
        // Returns null instead of an empty string, so createLogMessage adds nothing.
        return sb.length() == 0 ? null : sb.toString();
    }

    protected String createLogMessage(String general, String details, Throwable t, boolean includeDetails) {
        StringBuilder sb = new StringBuilder(String.valueOf(general));
        if (includeDetails && details != null) {
            sb.append('\n').append(details);
        }
        if (includeDetails && t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            sb.append('\n').append(trace);
        }
        return sb.toString();
    }

    protected String createDialogTitle() {
        return Functions.getTitle() != null ? Functions.getTitle() : "Fehler";
    }

    public JButton createDetailsButton(String text, Throwable t) {
        JButton button = new JButton("ausführliche Meldung");
        // The text is built once, when the button is created, and always includes details whatever
        // was logged.
        String msg = createLogMessage(createGeneralMessage(text, t), getDetails(t), t, true);
        button.addActionListener(e -> showDefaultMessageDialog(Functions.getComponent(e), createDialogTitle(), msg));
        return button;
    }

    public void showDefaultMessageDialog(Component caller, String title, String msg) {
        JTextArea area = new JTextArea(msg);
        area.setEditable(false);
        JScrollPane pane = new JScrollPane(area);
        // The fixed preferred size keeps long stack traces scrollable instead of enlarging the
        // dialog.
        pane.setPreferredSize(new Dimension(600, 300));
        JOptionPane.showMessageDialog(caller, pane, title, JOptionPane.ERROR_MESSAGE);
    }
}
