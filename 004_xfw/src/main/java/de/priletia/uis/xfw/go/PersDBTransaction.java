/*
 * Wraps an FWTransaction and adds commit and rollback that cover both the database connection and
 * the object caches of selected entity factories, chosen by the predicate. Commit first pushes
 * each selected cache, then commits the connection. Rollback rolls back the selected caches, rolls
 * back the connection, then flushes those caches. DbcError and SQLException are rethrown as
 * FWDBException.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.fw.FWDBTransaction;
import de.priletia.uis.fw.FWTransaction;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.DbcError;
import de.priletia.uis.fw.dbconnect.EntityFactory;

import java.sql.SQLException;
import java.util.function.Predicate;

public class PersDBTransaction implements FWDBTransaction {
	final private FWTransaction mTrans;
	final private Predicate<EntityFactory> mCondition;

	public PersDBTransaction(FWTransaction trans, Predicate<EntityFactory> condition) {
		mTrans = trans;
		mCondition = condition;
	}

	@Override
	public void run() throws Exception {
		mTrans.run();
	}

	public void commit(Context context) throws FWDBException {
		try {
			context.forEachEntityFactory(ef -> {
				if (mCondition.test(ef)) {
					ef.getObjectCache().commitWith(ef, context, true);
				}
			});

			// Locking the connection object serializes this commit with other code that
			// synchronizes on the same connection.
			synchronized (context.connection) {
				context.connection.commit();
			}
		} catch (DbcError | SQLException ex) {
			throw new FWDBException(ex);
		}
	}

	public void rollback(Context context) throws FWDBException {
		try {
			context.forEachEntityFactory(ef -> {
				if (mCondition.test(ef)) {
					ef.getObjectCache().rollbackWith(ef, context);
				}
			});

			synchronized (context.connection) {
				context.connection.rollback();
			}

			// The caches are flushed only after the connection rollback succeeded; if it throws,
			// the flush is skipped.
			context.forEachEntityFactory(ef -> {
				if (mCondition.test(ef)) {
					ef.getObjectCache().flush();
				}
			});
		} catch (DbcError | SQLException ex) {
			throw new FWDBException(ex);
		}
	}

}
