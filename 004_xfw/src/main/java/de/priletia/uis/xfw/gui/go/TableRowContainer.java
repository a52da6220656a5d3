package de.priletia.uis.xfw.gui.go;

/**
 * Enthaelt Tabellenzeilen, deren Spalten eine {@link TableMasterRow} beschreibt.
 */
public interface TableRowContainer {

    TableMasterRow getMasterRow();
}
