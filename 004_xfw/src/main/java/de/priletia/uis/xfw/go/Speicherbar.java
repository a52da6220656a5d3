package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWException;

/**
 * Ein Objekt, das gespeichert und gelöscht werden kann; *AndCommit in eigener Transaktion,
 * confirm bestätigt den letzten Vorgang oder nimmt ihn (false) zurück.
 */
public interface Speicherbar
{
    void save() throws FWException;
    void saveAndCommit() throws FWException;
    void delete() throws FWException;
    void deleteAndCommit() throws FWException;
    void confirm(boolean positiv);
    boolean hasChanged();
    boolean isPersistent();
}
