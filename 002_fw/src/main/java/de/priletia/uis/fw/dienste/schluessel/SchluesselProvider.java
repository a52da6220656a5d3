/*
 * A single shared cache of all keys per key class, reached through getInstance. loadAlleSchluessel
 * reads each class once through FWRetrieve and then serves copies from the cache. flush and
 * flushAll drop entries so that the next call reads them again. All methods synchronize on the one
 * instance.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.dbconnect.DbcError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Laedt alle Schluessel einer Klasse auf einmal und haelt sie bis zum Leeren.
 */
public class SchluesselProvider {
    private static final SchluesselProvider sInstance = new SchluesselProvider();

    private final Map<Class<?>, Schluessel[]> mCache = new HashMap<>();

    public static SchluesselProvider getInstance() {
        return sInstance;
    }

    /** Alle Schluessel der Klasse aus dem aktuellen Datenbank-Kontext, beim ersten Aufruf gelesen. */
    public synchronized Schluessel[] loadAlleSchluessel(Class<?> keyClass) throws FWDBException {
        Schluessel[] result = mCache.get(keyClass);
        if (result == null) {
            try {
                // A null where clause and null parameters select every row of the key class.
                List<?> all = FWRetrieve.all(keyClass, null, null);
                result = all.toArray(new Schluessel[0]);
            } catch (DbcError ex) {
                // Nothing is cached on failure, so the next call tries the read again.
                throw new FWDBException(ex);
            }
            mCache.put(keyClass, result);
        }
        // The clone gives each caller its own array, so sorting or overwriting it leaves the cache
        // intact. The key objects themselves are shared.
        return result.clone();
    }

    public synchronized void flushAll() {
        mCache.clear();
    }

    public synchronized void flush(Class<? extends Schluessel> keyClass) {
        mCache.remove(keyClass);
    }
}
