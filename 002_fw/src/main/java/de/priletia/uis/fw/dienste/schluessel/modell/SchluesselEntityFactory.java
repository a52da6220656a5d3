/*
 * Provides a read-only factory for key entities: entities created with a primary key are pinned,
 * references are loaded at once, and every insert, update and delete throws FWError. init installs
 * a private cache, keyed by primary key with equals semantics, and a query factory without
 * caching, both assigned before super.init is called. shareObjectCacheWith lets several factories
 * use one cache, but only after their own init, since init replaces the cache. The cache ignores
 * the framework's flush, unload, commit and rollback, so entries are dropped only through this
 * factory's flush.
 */
package de.priletia.uis.fw.dienste.schluessel.modell;

import de.priletia.uis.fw.FWError;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.Entity;
import de.priletia.uis.fw.dbconnect.EntityFactory;
import de.priletia.uis.fw.dbconnect.EntityMapping;
import de.priletia.uis.fw.dbconnect.ObjectCache;
import de.priletia.uis.fw.dbconnect.QueryFactory;

import java.util.Enumeration;
import java.util.Hashtable;

public class SchluesselEntityFactory extends EntityFactory {

    /**
     * Entities mit Primärschlüssel werden im Cache festgehalten (pin).
     */
    public Entity createEntity(Object aPrimaryKey) {
        Entity e = super.createEntity(aPrimaryKey);
        // A null key yields an entity whose state is left unpinned.
        if (aPrimaryKey != null)
        {
            Entity.State es = e.entityState();
            es.pin();
        }
        return e;
    }

    @Override
    public void init(Context dbc, EntityMapping em) {
        objectCache = new MyObjectCache();
        queryFactory = QueryFactory.withoutCaching();
        super.init(dbc, em);
    }

    public void shareObjectCacheWith(SchluesselEntityFactory from) {
        objectCache = from.objectCache;
    }

    /**
     * Die zugehörigen Objekte holen wir gleich mit aus der DB
     */
    public Entity typedReferenceTo(Object aPrimaryKey) {
        Entity e = super.typedReferenceTo(aPrimaryKey);
        // Calling get loads the referenced entity immediately instead of returning an unloaded
        // reference.
        e.get();
        return e;
    }

    /**
     * The cast holds once init or shareObjectCacheWith has set the cache.
     */
    public void flush() {
        ((MyObjectCache) objectCache).completeFlush();
    }

    /**
     * Holds entities until completeFlush, because the inherited flush, unload, commit and rollback
     * hooks are empty here.
     */
    private static class MyObjectCache extends ObjectCache {
        private final Hashtable<Object, Entity> cachedEntities = new Hashtable<>();

        public synchronized void completeFlush() {
            for (Enumeration<Entity> en = cachedEntities.elements(); en.hasMoreElements(); ) {
                // Each state is unpinned before it is invalidated; the map is cleared only after
                // the loop, so enumeration never sees a concurrent removal from this method.
                Entity.State es = en.nextElement().entityState();
                es.unpin();
                es.invalidate();
            }
            cachedEntities.clear();
        }

        public void flush() {
            // Geleert wird der Cache nur über completeFlush
        }

        public void unload() {
        }

        /**
         * Identity bei Schlüsseln mit Equals
         */
        public Entity lookUp(Object primaryKey) {
            // Hashtable matches keys by equals and hashCode and throws NullPointerException on a
            // null key.
            return cachedEntities.get(primaryKey);
        }

        public synchronized void add(Entity e, Object primaryKey) {
            // The entry is keyed by the entity state's own primary key; the primaryKey argument is
            // not read.
            cachedEntities.put(e.entityState().primaryKey(), e);
        }

        public synchronized void add(Entity e) {
            // Entities without a key cannot be cached here.
            throw new FWError();
        }

        public synchronized void remove(Entity e) {
            Entity.State es = e.entityState();
            // Only clean or dirty states are removed; entities in other states stay cached.
            if (es.isClean() || es.isDirty()) {
                cachedEntities.remove(es.primaryKey());
            }
        }

        public synchronized void commitWith(EntityFactory factory, Context context, boolean invalidate) {
        }

        public void moveToCached(Entity e) {
            Entity.State es = e.entityState();
            cachedEntities.put(es.primaryKey(), e);
        }

        public synchronized void rollbackWith(EntityFactory factory, Context context) {
        }
    }

    /**
     * Writes are rejected, so key entities can only be read.
     */
    public void doInsert(Entity anEntity) {
        throw new FWError();
    }

    public void doInsertExtension(Entity anEntity, Entity anExtension) {
        throw new FWError();
    }

    public void doUpdate(Entity anEntity) {
        throw new FWError();
    }

    public void doDelete(Entity anEntity) {
        throw new FWError();
    }
}
