package de.priletia.uis.xfw.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Datei-Hilfsfunktionen.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/** "a.b.xml" -> "a.b"; ein Name ohne Endung (oder nur ".x") bleibt wie er ist. */
	public static String stripExtension(String name) {
		final int p = name.lastIndexOf('.');
		return p > 0 ? name.substring(0, p) : name;
	}

	/** Löscht den Inhalt des Verzeichnisses rekursiv; das Verzeichnis selbst bleibt. */
	public static void removeDirContents(File dir) throws IOException {
		final File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
				removeDirContents(f);
			}
			Files.delete(f.toPath());
		}
	}
}
