/*
 * Settings loaded once from a properties file and kept in a lazily created singleton. getProperty
 * looks up a key first as a system property, then in the loaded or session-set values, then falls
 * back to the caller's default. The typed getters build on it: flags count as true only for
 * "true", and numbers are parsed as int. The own Dienststelle and the Verfahren are held in memory
 * only, through their setters.
 */
package de.priletia.uis.xfw;

import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Anwendungseinstellungen aus der Einstellungsdatei (System-Property {@value #SETTINGS_FILE},
 * Vorgabe {@value #DEFAULT_SETTINGS_FILE} im Arbeitsverzeichnis); System-Properties
 * gleichen Namens haben Vorrang.
 */
public class AppSettings
{
	private static final Logger logger = LoggerFactory.getLogger(AppSettings.class);

	/**
	 * Name of the system property holding the settings file path; if it is unset, the default file
	 * name is used.
	 */
	public static final String SETTINGS_FILE = "xfw.settings";
	public static final String DEFAULT_SETTINGS_FILE = "xfw.properties";

	public static final String DB_URL = "db.url";
	public static final String DB_DRIVER = "db.driver";
	public static final String DB_NAME = "db.name";
	public static final String DB_SESSION_PARAMS = "db.sessionParams";
	public static final String DB_OPTIMIZER_MODE = "db.optimizerMode";
	public static final String DB_SCHEMA = "db.schema";
	public static final String DB_PRINTOUTS = "db.printouts";
	public static final String DB_VERIFY_SCHEMA = "db.verifySchema";
	public static final String USER = "app.user";
	public static final String PASSWORD = "app.password";
	public static final String PASSWORD_CODEC = "app.password.codec";
	public static final String AUTOLOGIN = "app.autologin";
	public static final String TEST_MODE = "app.testMode";
	public static final String QUICKSTART = "app.quickstart";
	public static final String PRELOAD_TOOLS = "app.preloadTools";
	public static final String BENUTZERVERZEICHNIS = "app.benutzerverzeichnis";
	public static final String BINVERZEICHNIS = "app.binverzeichnis";
	/** DIENSTSTELLE_NR der Dienststelle der Anwender (FW_DIENSTSTELLE). */
	public static final String DIENSTSTELLE = "app.dienststelle";

	/** Schlüssel des Look-and-Feels (Klassenname; leer: System-LAF). */
	public final String prop_lookAndFeel = "app.lookAndFeel";

	/**
	 * Created on the first getInstance call and never replaced afterwards.
	 */
	private static AppSettings sInstance;

	private final Properties mProps = new Properties();
	/**
	 * Not read from the file; it stays null until setEigeneDienststelle is called.
	 */
	private Dienststelle mEigeneDienststelle;
	private Verfahren mVerfahren;

	public static synchronized AppSettings getInstance()
	{
		if (sInstance == null)
			sInstance = new AppSettings(new File(System.getProperty(SETTINGS_FILE, DEFAULT_SETTINGS_FILE)));
		return sInstance;
	}

	/**
	 * When the file is missing or unreadable, only a log entry is written and mProps stays empty,
	 * so every getter returns its default.
	 */
	protected AppSettings(File file)
	{
		if (file.isFile())
		{
			try (InputStream in = Files.newInputStream(file.toPath()))
			{
				mProps.load(in);
			}
			catch (IOException ex)
			{
				logger.error("Einstellungsdatei " + file + " nicht lesbar", ex);
			}
		}
		else
			logger.info("Keine Einstellungsdatei {}", file.getAbsolutePath());
	}

	public String getProperty(String key, String def)
	{
		// A system property wins, even over a value set later through setProperty.
		String value = System.getProperty(key);
		return value != null ? value : mProps.getProperty(key, def);
	}

	/** Setzt den Wert für diese Sitzung (ohne ihn zu speichern). */
	public void setProperty(String key, String value)
	{
		// Has no visible effect for a key that also exists as a system property, since getProperty
		// checks that first.
		mProps.setProperty(key, value);
	}

	private boolean getBoolean(String key)
	{
		// Trimmed and case-insensitive: " TRUE " gives true, while a missing key, an empty value
		// or "yes" give false.
		return Boolean.parseBoolean(getProperty(key, "false").trim());
	}

	public String getDatabaseURL()
	{
		// Null when set neither as a system property nor in the file.
		return getProperty(DB_URL, null);
	}

	public String getDatabaseDriver()
	{
		// The H2 driver is used when no driver is configured.
		return getProperty(DB_DRIVER, "org.h2.Driver");
	}

	/** Anzeigename der Datenbank; Vorgabe die URL. */
	public String getDatabase()
	{
		// If db.url is also unset, this returns null.
		return getProperty(DB_NAME, getDatabaseURL());
	}

	/** Text nach "alter session", z.B. "set nls_language='GERMAN'". */
	public String getDatabaseSessionParams()
	{
		return getProperty(DB_SESSION_PARAMS, null);
	}

	public String getDatabaseOptimizerMode()
	{
		return getProperty(DB_OPTIMIZER_MODE, null);
	}

	public String getDBAppSchemaName()
	{
		return getProperty(DB_SCHEMA, null);
	}

	public boolean getDBPrintouts()
	{
		return getBoolean(DB_PRINTOUTS);
	}

	public boolean getVerifySchema()
	{
		return getBoolean(DB_VERIFY_SCHEMA);
	}

	public String getDefaultAppUser()
	{
		return getProperty(USER, null);
	}

	public String getDefaultAppPassword()
	{
		return getProperty(PASSWORD, null);
	}

	/** "CIPHER": das Passwort ist mit {@code AppUserAuth -encode} verschlüsselt; sonst Klartext. */
	public String getDefaultAppPasswordCodec()
	{
		return getProperty(PASSWORD_CODEC, null);
	}

	public boolean getAutologin()
	{
		return getBoolean(AUTOLOGIN);
	}

	public boolean isTestMode()
	{
		return getBoolean(TEST_MODE);
	}

	public boolean getQuickstart()
	{
		return getBoolean(QUICKSTART);
	}

	/** &gt; 0: Werkzeuge (Cadenza) beim Start vorbereiten. */
	public int getPreloadToolsValue()
	{
		// Surrounding spaces are removed, so " 2 " gives 2; non-numeric text throws
		// NumberFormatException.
		return Integer.parseInt(getProperty(PRELOAD_TOOLS, "0").trim());
	}

	/** Verzeichnis der Benutzer-Einstellungen; Vorgabe das Home-Verzeichnis. */
	public File getBenutzerverzeichnis()
	{
		// Falls back to the user.home system property.
		return new File(getProperty(BENUTZERVERZEICHNIS, System.getProperty("user.home")));
	}

	/** Verzeichnis der Hilfsprogramme (openURL.bat, openFile.bat); Vorgabe "bin". */
	public File getBinVerzeichnis()
	{
		// Relative to the working directory unless configured as an absolute path.
		return new File(getProperty(BINVERZEICHNIS, "bin"));
	}

	public Dienststelle getEigeneDienststelle()
	{
		return mEigeneDienststelle;
	}

	public void setEigeneDienststelle(Dienststelle d)
	{
		mEigeneDienststelle = d;
	}

	public void setVerfahren(Verfahren v)
	{
		mVerfahren = v;
	}
}
