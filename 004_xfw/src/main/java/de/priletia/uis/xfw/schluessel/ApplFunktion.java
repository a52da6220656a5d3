package de.priletia.uis.xfw.schluessel;

/** Funktionsknoten einer Anwendung, für den eine Berechtigung geprüft wird (AppUserAuth). */
public record ApplFunktion(long nr, String name) {
	@Override
	public String toString() {
		return name;
	}
}
