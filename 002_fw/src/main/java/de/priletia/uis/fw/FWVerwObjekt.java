package de.priletia.uis.fw;

/**
 * Kennzeichnet Verwaltungsobjekte (vom Anwender angelegte Objekte wie Benutzerobjekte).
 */
public interface FWVerwObjekt {
}
