package de.priletia.uis.xfw.util;

import de.priletia.uis.fw.FWUISID;

import java.util.Date;

/** Zusammengesetzter Eindeutigkeitswert einer Zuordnung: Partner, Typ und Beginn. */
public record UniqueValue(FWUISID uisid, Object typ, Date von) {
}
