package de.priletia.uis.xfw;

import de.priletia.uis.xfw.gui.Functions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Der Klasse bietet die Verwaltung von Properties, die ausschließlich für den angemeldeten Benutzer gelten. Die Properties werden
 * automatisch aus der entsprechenden {@code user_<user>.properties}-Datei ausgelesen. Ist die Datei nicht vorhanden, werden nur
 * Standardwerte verwendet.
 */
public final class AppUserSettings {
	private static final Logger logger = LoggerFactory.getLogger(AppUserSettings.class);

	/**
	 * Loaded once at class initialization, using the user name current at that moment. A later
	 * setUser does not reload, but save writes to the file of the new user.
	 */
	private static AppUserSettings mInstance = new AppUserSettings();
	private static final String PREFIX = "user_";
	private final Properties properties = new Properties();

	private static String getFileName() {
		// The name is already upper-cased by setUser. A null user gives "user_null.properties"
		// through string concatenation.
		String me = AppUserAuth.getInstance().getUser(); // Benutzername im uppercase
		return PREFIX + me + ".properties";
	}

	private static File getFileToLoad() {
		String name = getFileName();
		return new File(AppSettings.getInstance().getBenutzerverzeichnis(), name);
	}

	/**
	 * Resolves to the same path as getFileToLoad.
	 */
	private static File getFileToSave() {
		String name = getFileName();
		File dir = AppSettings.getInstance().getBenutzerverzeichnis();
		return new File(dir, name);
	}

	public static AppUserSettings getInstance() {
		return mInstance;
	}

	/**
	 * Privater Konstruktor des Singletons; lädt die Properties.
	 */
	private AppUserSettings() {
		load();
	}

	/**
	 * Sucht die Property dieses Namens in {@code properties}.
	 * 
	 * @param key der Name der Property
	 * @return Den Wert der Property
	 */
	public String getProperty(String key) {
		return properties.getProperty(key, null);
	}

	/**
	 * Sucht die Property dieses Namens in {@code properties}.
	 * 
	 * @param key der Name der Property
	 * @param def der Standardwert, wenn die Property nicht gesetzt ist
	 * @return Den Wert der Property
	 */
	public String getProperty(String key, String def) {
		return properties.getProperty(key, def);
	}

	/**
	 * Setzt die Property dieses Namens in {@code properties}.
	 * 
	 * @param key   der Name der Property
	 * @param value der Wert der Property
	 */
	public void setProperty(String key, String value) {
		// Changes memory only. Call save to persist.
		properties.setProperty(key, value);
	}

	/**
	 * Setzt die Property dieses Namens in {@code properties} und anschließend {@link #save()}.
	 * 
	 * @param key   der Name der Property
	 * @param value der Wert der Property
	 * @see #save()
	 */
	public void saveProperty(String key, String value) {
		properties.setProperty(key, value);
		save();
	}

	/**
	 * Lädt die Properties aus {@link AppSettings#getBenutzerverzeichnis()} bzw. {@link #getFileToLoad()}. Fehler bei der
	 * Auswertung werden über den Logger weitergereicht.
	 */
	private void load() {
		File file = getFileToLoad();

		// A missing file is silent and leaves only the defaults. Other read errors are only
		// logged.
		try (InputStream stream = new BufferedInputStream(new FileInputStream(file))) {
			properties.load(stream);
		} catch (FileNotFoundException e) {
			; // stumm
		} catch (IOException ex) {
			logger.error("Fehler beim Lesen des Properties File " + file, ex);
		}
	}

	/**
	 * Speichert die Properties in {@link AppSettings#getBenutzerverzeichnis()} ab. Fehler bei der Auswertung werden über den
	 * Logger weitergereicht.
	 */
	public void save() {
		File file = getFileToSave();

		// Rewrites the whole file. Write errors are logged, and the caller is not informed.
		try (OutputStream stream = new BufferedOutputStream(new FileOutputStream(file))) {
			properties.store(stream, "automatisch erzeugt durch " + Functions.getTitle());
		} catch (IOException ex) {
			logger.error("Fehler beim Schreiben des Properties File " + file, ex);
		}
	}

}
