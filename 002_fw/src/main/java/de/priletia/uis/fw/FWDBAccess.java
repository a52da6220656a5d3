package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.Context;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fuehrt Transaktionen im aktuellen {@link Context} aus.
 */
public final class FWDBAccess {
    private static final Logger logger = LoggerFactory.getLogger(FWDBAccess.class);

    /** Contexte, in denen gerade eine Transaktion laeuft. */
    private static final Set<Context> sInTransaction = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<>()));

    private FWDBAccess() {
    }

    /**
     * Fuehrt {@code trans} aus und schreibt alles fest; jeder Fehler setzt die Transaktion zurueck.
     * Eine innere Transaktion laeuft in der aeusseren mit.
     */
    public static void runTransaction(FWTransaction trans) throws FWTransactionAbortedException {
        Context ctx = Context.current();
        if (ctx == null) {
            throw new FWTransactionAbortedException(new FWError("Kein Datenbank-Kontext vorhanden"));
        }
        if (!sInTransaction.add(ctx)) {
            try {
                trans.run();
            } catch (Throwable ex) {
                throw new FWTransactionAbortedException(ex);
            }
            return;
        }
        try {
            trans.run();
            if (trans instanceof FWDBTransaction dbTrans) {
                dbTrans.commit(ctx);
            } else {
                ctx.commit();
            }
        } catch (Throwable ex) {
            try {
                if (trans instanceof FWDBTransaction dbTrans) {
                    dbTrans.rollback(ctx);
                } else {
                    ctx.rollback();
                }
            } catch (Throwable rollbackError) {
                logger.error("Rollback fehlgeschlagen", rollbackError);
            }
            throw new FWTransactionAbortedException(ex);
        } finally {
            sInTransaction.remove(ctx);
        }
    }

    /** Fuehrt {@code code} nur aus, wenn in {@code ctx} keine Transaktion laeuft. */
    public static void runIfNotInTransaction(Context ctx, Runnable code) {
        if (!sInTransaction.contains(ctx)) {
            code.run();
        }
    }
}
