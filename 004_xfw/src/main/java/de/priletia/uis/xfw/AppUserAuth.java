package de.priletia.uis.xfw;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWLoginAbortedException;
import de.priletia.uis.fw.dbconnect.ConnectionFailedError;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.SchemaError;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.dialog.AppPasswordChangeDialog;
import de.priletia.uis.xfw.gui.dialog.LoginDialog;
import de.priletia.uis.xfw.schluessel.ApplFunktion;
import de.priletia.uis.xfw.util.crypt.Password;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.HashMap;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Die Klasse beinhaltet die notwendigen Methoden, um deklarative Rechte in
 * imperative zu übersetzen.
 * <p>
 * Die Implementierung dieser Klasse fragt dabei bei einer Funktion für einen
 * bestimmten User ab, ob eine Berechtigung vorliegt. Dazu muss ermittelt
 * werden, ob der User bereits ausreichend authentisiert wurde.
 * <p>
 * Verwendung:
 * <li>Setzen der Benutzerkennung per {@code setUser}.
 * <li>Vor einem Combobox- oder Tab-Change, Login oder sonstiger Aktion, ein
 * {@code checkPermission(<Schlüssel der Funktion>)} aufrufen. In der
 * Implementierung kann nun, bei erstmaligem Zugriff, der User authentisiert
 * werden, und es werden die Gruppen abgefragt, um dann die Funktion freizugeben
 * oder eine Exception zu werfen, die dem User einen "nachvollziehbaren" Fehler
 * meldet (z.B. "keine Berechtigung für diese Funktion, wenden Sie sich an Ihren
 * Vorgesetzten" oder "Bitte sichern Sie die Benutzereingaben, danach ist ein
 * Passwortwechsel erforderlich").
 * 
 * @see ApplFunktion
 */
public class AppUserAuth {
	/**
	 * The instance comes from Environment.instantiate rather than new, so the concrete class is
	 * decided there; its constructor runs initUser and reads AppSettings while this class is being
	 * initialized.
	 */
	private static AppUserAuth instance = createInstance();
	private static final boolean USE_PERMISSION_CACHE = true;

	/**
	 * mEncodedPassword holds the password encoded with KEY, and setPassword keeps it in step with
	 * mPassword.
	 */
	private String mUser, mPassword, mEncodedPassword;
	/**
	 * Null means not yet determined. isAdmin fills it lazily and clearCache resets it.
	 */
	private Boolean mAdmin;
	/**
	 * Caches both grants and denials per function. It is emptied on every setUser.
	 */
	private final HashMap<ApplFunktion, Boolean> mPermissions = new HashMap<>();
	/**
	 * A headless environment always hides the dialog, and setHideLoginDialog keeps that rule.
	 */
	private boolean mHideLoginDialog = GraphicsEnvironment.isHeadless();

	private static final String MSG_CHANGE_PASSWORD = "Bitte ändern Sie das Kennwort jetzt über den nachfolgenden Dialog.";
	private static final String MSG_CONTACT_ADMIN = "Bitte kontaktieren Sie Ihren System-Administrator.";

	/**
	 * Der Schlüssel, mit dem Password gesetzte Passwörter verschlüsselt / entschlüsselt
	 * werden. 
	 */
	private static final String KEY = "xcnf.columnPackage.ColumnDescPwd";

	private static AppUserAuth createInstance() {
		return Environment.getInstance().instantiate(AppUserAuth.class);
	}

	/**
	 * initUser is overridable and runs inside the constructor, so a subclass override runs before
	 * that subclass's own field initializers.
	 */
	public AppUserAuth() {
		initUser();
	}

	/**
	 * Macht die Voreinstellungen für die App. Kann durch Subklassen überlagert
	 * werden.
	 * 
	 * @see AppSettings#getAutologin()
	 * @see AppSettings#getDefaultAppUser()
	 * @see AppSettings#getDefaultAppPassword()
	 * @see AppSettings#getDefaultAppPasswordCodec()
	 */
	protected void initUser() {
		AppSettings settings = AppSettings.getInstance();
		// The autologin setting is applied first. The system property branch below can only switch
		// hiding on, never off.
		setHideLoginDialog(settings.getAutologin());

		String user = settings.getDefaultAppUser();
		// A configured default user takes precedence over the USER/PASSWD properties. Its password
		// may arrive encrypted, depending on the codec.
		if (user != null && !user.isEmpty()) {
			final String password = settings.getDefaultAppPassword();
			final String codec = settings.getDefaultAppPasswordCodec();
			setUser(user);
			setPassword(password, codec);

		}
		else {
			// These are JVM system properties (-DUSER, -DPASSWD), not environment variables.
			user = System.getProperty("USER");

			final String password = System.getProperty("PASSWD");

			// The dialog is hidden only when both values are present. An empty password still
			// counts, because only null is rejected.
			if (user != null && !user.isEmpty() && password != null) {
				setHideLoginDialog(true);
			}

			setUser(user);
			setPassword(password);

		}

	}

	public static AppUserAuth getInstance() {
		return instance;
	}

	/**
	 * Gibt zurück, ob der Login-Dialog direkt unterdrückt wird.
	 * 
	 * @return true, wenn kein Login-Dialog angezeigt wird
	 */
	public boolean hideLoginDialog() {
		return mHideLoginDialog;
	}

	/**
	 * Unterdückt einen Login-Dialog ({@code hideLoginDialog = true}) oder nicht.
	 * Ist kein Bildschirm vorhanden, wird der Login-Dialog immer unterdrückt.
	 * 
	 * @param hideIt muss true sein, wenn der Login-Dialog unterdrückt werden soll
	 */
	public void setHideLoginDialog(boolean hideIt) {
		mHideLoginDialog = hideIt || GraphicsEnvironment.isHeadless();
	}

	/**
	 * Ermittelt den angemeldeten Benutzer.
	 * 
	 * @return der angemeldete Benutzer
	 * 
	 * @see #getJdbcUser()
	 */
	public final String getUser() {
		return mUser;
	}

	/**
	 * Ermittelt das Passwort des angemeldeten Benutzers.
	 * 
	 * @return das Passwort des angemeldeten Benutzers
	 * @see #getJdbcPassword()
	 */
	public final String getPassword() {
		return mPassword;
	}

	/**
	 * Der angemeldete Benutzer für eine Verbindung mit der Datenbank. Standardmäßig
	 * gleich {@link #getUser()}. Aber für eine Datenbank mit AD-Anndbindung anders.
	 * 
	 * @return Der Benutzer für eine Verbindung mit der Datenbank
	 * 
	 * @see #getUser()
	 */
	public String getJdbcUser() {
		return mUser;
	}

	/**
	 * Das Passwort des angemeldeten Benutzers für eine Verbindung mit der Datenbank.
	 * Standardmäßig gleich {@link #getPassword()}. Aber für eine Datenbank mit
	 * AD-Anndbindung anders.
	 * 
	 * @return Das Passwort es angemeldeten Benutzers für eine Verbindung mit der
	 *         Datenbank
	 * @see #getPassword()
	 */
	public String getJdbcPassword() {
		return mPassword;
	}

	/**
	 * Das mit {@code KEY} verschlüsselte Passwort. <code>
	 * String plain = null;
	 * try {
	 * 	plain = Password.decValue(KEY, jdbcPasswordEncoded);
	 * } catch (Exception ignored) {}			// keine Konsequenz  
	 * </code>
	 * 
	 * @return das verschlüsselte Passwort
	 * @see #getJdbcPassword()
	 */
	public String getJdbcPasswordEncoded() {
		return mEncodedPassword;
	}

	/**
	 * Setzt den angemeldeten Benutzer. Intern wird der Benutzername auf
	 * Großbuchstaben gewandelt, führende und am Ende befindliche Leerzeichen werden
	 * entfernt.
	 * 
	 * @param user der Name des Benutzers
	 */
	public final void setUser(String user) {
		// Upper-cases before trimming, and null stays null, e.g. " meier " becomes "MEIER". Each
		// call also drops the cached permissions and admin flag, since they belonged to the
		// previous user.
		mUser = user == null ? null : user.toUpperCase().trim();
		clearCache();
	}

	/**
	 * Setzt den Datenbankbenutzer. Bei einer Datenbank mit AD-Anndbindung ist dieser anders als der Benutzer des Java-Programms. In
	 * der Standardfunktion wird {@link #setUser(String)} gerufen.
	 * 
	 * @param jdbcUser der Name des Datenbankbenutzers
	 * @see #setUser(String)
	 */
	public void setJdbcUser(String jdbcUser) {
		setUser(jdbcUser);
	}

	/**
	 * Das Passwort des angemeldeten Benutzers.
	 * 
	 * @param password das Passwort des angemeldeten Benutzers
	 */
	public final void setPassword(String password) {
		setPassword(password, null);
	}

	/**
	 * Setzt das Passwort des angemeldeten Benutzers. Das Passwort kann verschlüsselt
	 * geliefert werden.
	 * 
	 * @param password das Passwort des Datenbankbenutzers
	 * @param codec    der "Codec": CIPHER oder alles andere für Klartext
	 */
	public final void setPassword(String password, String codec) {
		// Null, empty or missing codec means plain text. An empty password stays empty in both
		// fields, because encValue returns empty input unchanged.
		if (password == null || password.isEmpty() || codec == null || codec.isEmpty()) {
			mPassword = password;
			mEncodedPassword = password == null ? null : encValue(password);
		}
		else if (codec.startsWith("CIPHER")) {
			mPassword = decValue(password);
			mEncodedPassword = password;
		}
		else {
			// Any other codec is treated as plain text.
			mPassword = password;
			mEncodedPassword = encValue(password);
		}
	}

	/**
	 * Setzt das Passwort des angemeldeten Benutzers Datenbankbenutzers. Bei einer
	 * Datenbank mit AD-Anndbindung ist dieser anders als der Passwort des
	 * Java-Programms. In der Standardfunktion wird {@link #setPassword(String)}
	 * gerufen.
	 * 
	 * @param jdbcPassword das Passwort des Datenbankbenutzers
	 * @see #setPassword(String)
	 */
	public void setJdbcPassword(String jdbcPassword) {
		setPassword(jdbcPassword);
	}

	/**
	 * Liefert, ob der angemeldete Benutzer über DB-Admin-Rechte verfügt. Diese
	 * Methode ist erst nach Einloggen des Users am System sinnvoll.
	 * 
	 * @return true, wenn der User über DB-Admin-Rechte verfügt, ansonsten false
	 * @throws FWException - Ausnahmefehler
	 */
	public final synchronized boolean isAdmin() throws FWException {
		// Computed once per user until clearCache.
		if (mAdmin == null) {
			try {
				mAdmin = checkAdmin();
			} catch (FWException ex) {
				// A failed check is cached as false before rethrowing, so later calls return false
				// without retrying until clearCache.
				mAdmin = false;
				throw ex;
			}
		}
		return mAdmin;
	}

	/**
	 * wird im Fehlerfall in der Exception gesetzt. Defaultfunktion
	 * 
	 * @return eine Meldung zum aufgetretenen Fehler
	 */
	public String getAdminDetails() {
		return "Es werden DB-Admin-Rechte benötigt.";
	}

	/**
	 * wird im Fehlerfall in der Exception gesetzt. Defaultfunktion
	 * 
	 * @return Hinweis, sich an den Administrator zu wenden
	 */
	public String getContactAdminMessage() {
		return MSG_CONTACT_ADMIN;
	}

	/**
	 * Diese Methode kann aufgerufen werden, um zu prüfen, ob der angemeldete User
	 * Admin-Berechtigung besitzt. Wenn das nicht gegeben ist, wird eine
	 * {@code Exception} geworfen, deren Details anschließend dem User in einem
	 * Dialog angezeigt werden können.
	 * 
	 * @throws FWException - Ausnahmefehler
	 */
	public final synchronized void checkAdminPermission() throws FWException {
		if (!isAdmin()) {
			String msg = getAdminDetails() + "\n" + getContactAdminMessage();
			throw new FWException(msg);
		}
	}

	/**
	 * Prüft die Berechtigung des Benutzers einer Funktion. Im Problemfall wird eine Exception geworfen, deren Details
	 * anschließend dem User in einem Dialog angezeigt werden können.
	 * <p>
	 * Bei mehrfacher Überprüfung ein- und desselben Funktionsknotens wird das Ergebnis aus einem Cache wiedergegeben.
	 * 
	 * @param f der Funktionsknoten, zu dem die Berechtigung überprüft werden soll
	 * @throws FWException - Ausnahmefehler
	 */
	public synchronized void checkPermission(ApplFunktion f) throws FWException {
		if (f == null) // Standard: keine Funktionsnummer gesetzt -> immer erlauben
			return;

		// hasPermission runs at most once per function while cached. If it throws, nothing is
		// stored and the next call asks again.
		Boolean b = mPermissions.get(f);
		if (b == null) {
			b = hasPermission(f);
			mPermissions.put(f, b);
		}
		boolean granted = b; // java.lang.Boolean: Autounbox
		if (!granted) {
			String msg = "Sie haben keine Berechtigung zur Ausführung des Funktionsblocks\n\""
					+ f + "\"\n" + getContactAdminMessage();
			throw new FWException(msg);
		}
	}

	/**
	 * Leert den Cache von {@link #checkPermission(ApplFunktion)}.
	 */
	public synchronized void clearCache() {
		mPermissions.clear();
		mAdmin = null;
	}

	/**
	 * Diese Funktion liefert, ob der angemeldete User über DB-Admin-Rechte verfügt.
	 * Diese Funktion wird durch {@link #isAdmin()} verwendet. Bei Änderungen im Hinblick
	 * auf den User und bei der grundsätzlichen Vorgehensweise die
	 * Datenbank-Rechte auszuwerten, muss sie durch eine applikationsspezifische
	 * Version ersetzt werden.
	 * 
	 * @return true, wenn der User über DB-Admin-Rechte verfügt, ansonsten false
	 * @throws FWException - Ausnahmefehler
	 */
	protected boolean checkAdmin() throws FWException {
		// The default denies admin rights. A subclass must override this for a real check.
		return false;
	}

	/**
	 * Diese Funktion liefert, ob der angemeldete User über die Berechtigung zur
	 * Funktion {@code f} verfügt. Diese Funktion wird durch {@link #checkPermission(ApplFunktion)}
	 * verwendet. Bei Änderungen im Hinblick auf den User und bei der grundsätzlichen
	 * Vorgehensweise die Datenbank-Rechte auszuwerten, muss sie durch eine
	 * applikationsspezifische Version ersetzt werden.
	 * 
	 * @param f der Funktionsknoten, zu dem die Berechtigung überprüft werden soll
	 * @throws FWException - Ausnahmefehler
	 */
	protected boolean hasPermission(ApplFunktion f) throws FWException {
		// The default denies every non-null function.
		return false;
	}

	/**
	 * Meldet den Benutzer an der Datenbank an, sofern nicht unterdrückt über einen Login-Dialog.
	 * 
	 * @param loginTitle      der Titel des Login-Dialogs
	 * @param contextSupplier liefert den Datenbankkontext
	 * @return der Datenbankkontext, der verwendet werden soll (muss nicht identisch
	 *         mit dem gelieferten Kontext sein)
	 * @throws FWLoginAbortedException  wenn der Benutzer den Login abbricht
	 * @throws FWException - Ausnahmefehler
	 */
	public Context login(String loginTitle, Supplier<Context> contextSupplier) throws FWLoginAbortedException, FWException {
		JFrame frame = Functions.getFrame(Functions.getMainComponent());
		String dbURL = AppSettings.getInstance().getDatabaseURL();
		Context context = null;
		boolean connected = false;

		// Null when hidden by autologin or headless mode. Otherwise the dialog is prefilled with
		// the current user and password.
		LoginDialog loginDialog = hideLoginDialog() ? null : new LoginDialog(frame, loginTitle) {
			private static final long serialVersionUID = -835268792117464488L;

			@Override
			protected String getInitialUserName() {
				return AppUserAuth.this.getUser();
			}

			@Override
			protected String getInitialPassword() {
				return AppUserAuth.this.getPassword();
			}
		};

		// Leaves only after connecting or by exception: a null identification aborts, and a
		// failure without a dialog throws FWException.
		while (!connected) {
			LoginDialog.UserIdentification userIdent = loginDialog == null
					? getUserIdentification()
					: loginDialog.getUserIdentification();
			if (userIdent == null)
				throw new FWLoginAbortedException();
			// Going through setUser/setPassword upper-cases and trims the name and clears the
			// caches before connecting. A failed attempt leaves these values set.
			setUser(userIdent.getUser());
			setPassword(userIdent.getPassword());

			try {
				// The context is obtained once and reused on every retry.
				if (context == null)
					context = contextSupplier.get();
				context.connect(dbURL, getJdbcUser(), getJdbcPassword());
				connected = true;

				SQLWarning warning = getSQLWarning(context.connection);

				// Walks the warning chain until the first password-expiry warning. Only that one
				// is handled; all other warnings are skipped.
				while (warning != null) {
					int errorCode = warning.getErrorCode();
					String message = null;
					if (errorCode == 28011 // ORA-28011: Kennwort läuft bald ab
							|| errorCode == 28002) { // ORA-28002: Passwort läuft bald ab
						message = "Das Kennwort wird bald ablaufen.\n" + MSG_CHANGE_PASSWORD;
						Functions.showMessageDialogC(frame, buildFailedMessage(message, warning),
								"Warnung", JOptionPane.WARNING_MESSAGE);
						AppPasswordChangeDialog changeDialog = new AppPasswordChangeDialog(frame, dbURL,
								getJdbcUser(), false);
						changeDialog.setVisible(true);
						Optional<String> changedPassword = changeDialog.getChangedPassword();
						if (changedPassword.isPresent()) {
							setJdbcPassword(changedPassword.get());
							context.disconnect();
							// Reset before reconnecting, so a failing reconnect with the new
							// password lands in the catch below and the loop retries.
							connected = false;
							context.connect(dbURL, getJdbcUser(), getJdbcPassword());
							connected = true;
						}
						// If no new password was entered, the existing connection stays in use.
						break;
					}
					else
						warning = warning.getNextWarning();
				}

			} catch (ConnectionFailedError err) {
				// Only the error itself and its direct cause are checked for an SQLException.
				SQLException sqlEx = getSQLException(err);
				// With no dialog nobody can be asked again, so any connection failure ends the
				// login.
				if (loginDialog == null) {
					String msg = "Fehler beim Verbinden zur Datenbank.\n" +
							"Prüfen Sie Benutzername und Kennwort.";
					msg = buildFailedMessage(msg, sqlEx);
					throw new FWException(msg, err);
				}

				// Cleared so a retry does not resend the rejected password. Below it is replaced
				// by a changed password, if one was entered.
				loginDialog.setPassword("");
				String message = null;
				boolean showChangePasswordDialog = false;

				// Unknown codes, or no SQLException at all, fall back to the general message.
				if (sqlEx != null) {
					int errorCode = sqlEx.getErrorCode();
					if (errorCode == 1017 || "28000".equals(sqlEx.getSQLState())) { // invalid username/password (SQLState 28000: H2)
						message = "Der Benutzername oder das Kennwort ist falsch.\n" +
								"Bitte geben Sie Benutzername und Kennwort nochmals ein.";
					}
					else if (errorCode == 28001) { // Passwort abgelaufen
						message = "Das Kennwort ist abgelaufen.\n" + MSG_CHANGE_PASSWORD;
						showChangePasswordDialog = true;
					}
					else if (errorCode == 28003) { // Passwort ist ungültig
						message = "Das Kennwort ist ungültig.\n" + MSG_CHANGE_PASSWORD;
						showChangePasswordDialog = true;
					}
					else if (errorCode == 28000) { // Account is locked
						message = "Das Benutzerkonto ist gesperrt.\n" + getContactAdminMessage();
						showChangePasswordDialog = false;
					}
				}
				if (message == null)
					message = "Möglicherweise ist der Benutzername oder das Kennwort falsch.\n" +
							"Bitte geben Sie Benutzername und Kennwort nochmals ein.";

				Functions.showMessageDialogC(frame, buildFailedMessage(message, sqlEx),
						"Datenbank nicht verbunden", JOptionPane.WARNING_MESSAGE);

				if (showChangePasswordDialog) {
					AppPasswordChangeDialog changeDialog = new AppPasswordChangeDialog(frame, dbURL,
							getJdbcUser(), false);
					changeDialog.setVisible(true);
					Optional<String> changedPassword = changeDialog.getChangedPassword();
					// The new password goes only into the dialog, so the next pass tries it. The
					// stored password is set on that pass.
					if (changedPassword.isPresent())
						loginDialog.setPassword(changedPassword.get());
				}

			} catch (SchemaError err) {
				// A schema mapping error is not retried.
				throw new FWException("Das Schema Mapping ist fehlerhaft.", err);
			}

			// The dialog reopens only after a failed attempt.
			if (!connected && loginDialog != null) {
				loginDialog.reopen();
			}
		}

		return context;

	}


	/**
	 * Used only when the dialog is hidden. A null or empty user yields null, which login treats as
	 * an abort; the password may be null.
	 */
	private LoginDialog.UserIdentification getUserIdentification() {
		if (mUser != null && !mUser.isEmpty())
			return new LoginDialog.UserIdentification(mUser, mPassword);
		else
			return null;
	}

	/**
	 * Meldet den Benutzer ohne Dialog an der Datenbank an.
	 * 
	 * @param contextSupplier liefert den Datenbankkontext
	 * @return der Datenbankkontext, der verwendet werden soll (muss nicht identisch
	 *         mit dem gelieferten Kontext sein)
	 * @throws FWException - Ausnahmefehler
	 */
	public Context loginSilent(Supplier<Context> contextSupplier) throws FWException {
		// Single attempt with the credentials already set. No retry, and warnings are not
		// evaluated.
		String dbURL = AppSettings.getInstance().getDatabaseURL();

		try {
			Context context = contextSupplier.get();
			context.connect(dbURL, getJdbcUser(), getJdbcPassword());
			return context;
		} catch (ConnectionFailedError err) {
			throw new FWException("Fehler beim Verbinden zur Datenbank.", err);
		} catch (SchemaError err) {
			throw new FWException("Das Schema Mapping ist fehlerhaft.", err);
		}

	}

	/**
	 * Kodiert einen String, unter Zuhilfenahme des Schlüssels {@code KEY}.
	 * 
	 * @return Der kodierte String
	 */
	public String encValue(String plaintext) {
		// Null and empty input are returned unchanged. Any encoding failure yields null instead of
		// an exception.
		if (plaintext == null || plaintext.isEmpty())
			return plaintext;
		try {
			return Password.encValue(KEY, plaintext);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Dekodiert einen String, unter Zuhilfenahme des Schlüssels {@code KEY}.
	 * 
	 * @return Der dekodierte String
	 */
	public String decValue(String encrypted) {
		// Null and empty input are returned unchanged. Any decoding failure yields null instead of
		// an exception.
		if (encrypted == null || encrypted.isEmpty())
			return encrypted;
		try {
			return Password.decValue(KEY, encrypted);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Taktisch, um einen String zu verschlüsseln. Dieser wird anschließend auf {@code System.out} ausgegeben. <br>
	 * Applikation-Bsp. ({@code $}: Kommandointerpreter):
	 * <code>
	 * $ java -cp classes de.priletia.uis.xfw.AppUserAuth -encode mYSecRetpWD
	 * </code>
	 * 
	 * @param argv -encode &lt;klartext&gt;
	 */
	public static void main(String[] argv) {

		// Exactly two arguments are required. With two arguments but another option, nothing is
		// printed. The result is printed without a trailing newline.
		if (argv.length == 2) {
			if ("-encode".equalsIgnoreCase(argv[0])) {
				String res = AppUserAuth.getInstance().encValue(argv[1]);
				System.out.print(res);
			}
		}
		else {
			throw new IllegalArgumentException("wrong number of args");
		}

	}

	private static String buildFailedMessage(String msg, Throwable t) {
		if (t != null) {
			// Appends the cause's toString after a blank line. A null cause leaves the message
			// unchanged.
			msg += "\n\nGrund:\n" + t.toString();
		}
		return msg;
	}

	private static SQLException getSQLException(Throwable err) {
		if (err instanceof SQLException) {
			return (SQLException) err;
		}
		Throwable cause = err.getCause();
		return cause instanceof SQLException ? (SQLException) cause : null;
	}

	/**
	 * Failing to read the warnings is treated as having none.
	 */
	private static SQLWarning getSQLWarning(Connection connection) {
		try {
			return connection.getWarnings();
		} catch (SQLException e) {
			return null;
		}
	}

}
