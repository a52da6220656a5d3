package de.priletia.uis.xfw;

import de.priletia.uis.fw.FWErrorHandler;
import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;

/**
 * Eine Implementation der FWErrorHandlung.
 */
public class ErrorHandler extends FWErrorHandler {

	/**
	 * Created eagerly. All static entry points delegate to this instance.
	 */
	private static final ErrorHandler mInstance = new ErrorHandler();

	/**
	 * Zeigt für die gesamte Hierarchie von Throwables einen jeweils spezifischen Fehlerdialog an.
	 * 
	 * @see #handle(String, Throwable, Component)
	 * 
	 * @param error           der geworfene Exception
	 * @param parentComponent die das Dialog aufrufende GUI-Komponente
	 */
	public static void handle(Throwable error, Component parentComponent) {
		handle(null, error, parentComponent);
	}

	/**
	 * Zeigt für die gesamte Hierarchie von Throwables einen jeweils spezifischen Fehlerdialog an. Ohne Bildschirm wird der
	 * Fehler nur geloggt.
	 * 
	 * @param text            ein Text, der allgemeinen Erläuterungen gewidmet ist (kann {@code null} sein)
	 * @param error           der geworfene Exception
	 * @param parentComponent die das Dialog aufrufende GUI-Komponente
	 * @see #handle(Throwable, Component)
	 */
	public static void handle(String text, Throwable error, Component parentComponent) {
		// Checked before any dialog is built, because without a display only logging is possible.
		if (GraphicsEnvironment.isHeadless()) {
			logError(text, error);
		} else {
			getInstance().doShowError(text, error, parentComponent);
		}
	}

	/**
	 * Loggt einen Fehler einschließlich der Details.
	 * 
	 * @param text  ein Text, der allgemeinen Erläuterungen gewidmet ist (kann {@code null} sein)
	 * @param error der geworfene Exception
	 * 
	 * @return das Ergebnis des Loggens
	 */
	public static String logError(String text, Throwable error) {
		return logError(text, true, error);
	}

	/**
	 * Loggt einen Fehler.
	 * 
	 * @param text           ein Text, der allgemeinen Erläuterungen gewidmet ist (kann {@code null} sein)
	 * @param includeDetails ob die Details mit geloggt werden sollen
	 * @param error          der geworfene Exception
	 * 
	 * @return das Ergebnis des Loggens
	 */
	public static String logError(String text, boolean includeDetails, Throwable error) {
		return getInstance().doLogError(text, error, includeDetails);
	}

	/**
	 * Liefert das Singleton für diesen Fehlerbehandler.
	 * 
	 * @return die Instanz
	 */
	public static ErrorHandler getInstance() {
		return mInstance;
	}

	protected String createDialogTitle() {
		return AppInstance.getInstance().getTitle();
	}

	/**
	 * Diese Funktion gibt einen Button mit Fehlerdetails der übergebenen Exception zurück.
	 *
	 * @param text die Infomeldung
	 * @param t die Exception
	 * @return JButton initialisiert
	 */

	public JButton createDetailsButton(String text, Throwable t) {
		// The details text is built once when the button is created, not when it is clicked.
		JButton detailsButton = new JButton("ausführliche Meldung");
		String message = createDetailsMessage(text, t);
		// The dialog's parent is the component taken from the click event.
		detailsButton.addActionListener(event -> showDefaultMessageDialog(Functions.getComponent(event), message));
		return detailsButton;
	}
	/**
	 * Diese Funktion gibt eine Meldung mit Fehlerdetails der übergebenen Exception zurück.
	 *
	 * @param text die Infomeldung
	 * @param t die Exception
	 * @return String zusammengestellte Details
	 */
	public String createDetailsMessage(String text, Throwable t) {
		// processThrowable may replace the given throwable. The summary, the details and the log
		// message all use the replaced one.
		Throwable usedThrowable = processThrowable(t);
		String generalMsg = createGeneralMessage(text, usedThrowable);
		String detailsMsg = getDetails(usedThrowable);
		return createLogMessage(generalMsg, detailsMsg, usedThrowable, true);
	}

	/**
	 * Zeigt den Dialog mit der übergebenen Message.
	 *
	 * @param caller die den Dialog aufrufende GUI-Komponente
	 * @param msg    die im Dialog darzustellende Information
	 */
	public void showDefaultMessageDialog(Component caller, String msg) {
		super.showDefaultMessageDialog(caller, createDialogTitle(), msg);
	}

}
