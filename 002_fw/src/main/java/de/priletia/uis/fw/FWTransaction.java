package de.priletia.uis.fw;

/**
 * Arbeit, die {@link FWDBAccess#runTransaction(FWTransaction)} in einer Transaktion ausfuehrt.
 */
@FunctionalInterface
public interface FWTransaction {
    void run() throws Exception;
}
