package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.Context;

/**
 * Transaktion, die ihr Commit und Rollback selbst ausfuehrt.
 */
public interface FWDBTransaction extends FWTransaction {
    void commit(Context context) throws FWDBException;

    void rollback(Context context) throws FWDBException;
}
