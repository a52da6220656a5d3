package de.priletia.uis.xfw.util;

/** Hilfen für Export/Import. */
public final class ExportImportUtils {
	private ExportImportUtils() {
	}

	/** Markiert eine lange Nummer als Text (="…"), damit eine Tabellenkalkulation keine Stellen verliert. */
	public static Object tag(Object value) {
		return value == null ? null : "=\"" + value + "\"";
	}
}
