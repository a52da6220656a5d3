/*
 * Thrown by ZuordnungsDienst.loescheZuordnung when the delete meets a ReferentialIntegrityError.
 * The message names the entity's getID().
 */
package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWException;

/**
 * Die Zuordnung ist nicht (mehr) gespeichert.
 */
public class ZuordnungNichtGefundenException extends FWException {
    private static final long serialVersionUID = 1L;

    public ZuordnungNichtGefundenException(Zuordnung z) {
        super("Die Zuordnung " + z.getID() + " wurde nicht gefunden.");
    }
}
