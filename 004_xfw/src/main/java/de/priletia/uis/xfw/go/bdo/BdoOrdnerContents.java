package de.priletia.uis.xfw.go.bdo;

/** Markiert im BDO-Browser den Inhalt eines Themas (für die Menüs der Objekte darin). */
public interface BdoOrdnerContents extends Benutzerobjekt
{
}
