package de.priletia.uis.fw.dbconnect;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Identitaets-Cache einer {@link EntityFactory}: je Primaerschluessel ein Objekt. Merkt sich die in
 * der laufenden Transaktion geschriebenen Objekte, um sie beim Rollback ungueltig zu machen.
 */
public class ObjectCache {
    private final Map<Object, Entity> mEntries = new HashMap<>();
    private final java.util.Set<Entity> mTouched = Collections.newSetFromMap(new IdentityHashMap<>());

    public synchronized Entity lookUp(Object primaryKey) {
        return mEntries.get(primaryKey);
    }

    public synchronized void add(Entity e, Object primaryKey) {
        mEntries.put(primaryKey, e);
    }

    /** Nimmt ein gerade eingefuegtes Objekt unter seinem Schluessel auf. */
    public synchronized void add(Entity e) {
        moveToCached(e);
    }

    /** Nimmt ein geschriebenes Objekt (wieder) unter seinem Schluessel auf. */
    public synchronized void moveToCached(Entity e) {
        mEntries.put(e.entityState().primaryKey(), e);
        mTouched.add(e);
    }

    public synchronized void remove(Entity e) {
        mEntries.remove(e.entityState().primaryKey(), e);
        mTouched.add(e);
    }

    /** Vergisst alle nicht gepinnten Objekte. */
    public synchronized void flush() {
        mEntries.values().removeIf(e -> !e.entityState().isPinned());
    }

    /** Vergisst alle nicht gepinnten Objekte und macht sie ungueltig, so dass sie neu geladen werden. */
    public synchronized void unload() {
        for (Iterator<Entity> it = mEntries.values().iterator(); it.hasNext();) {
            Entity.State s = it.next().entityState();
            if (!s.isPinned()) {
                s.invalidate();
                it.remove();
            }
        }
    }

    public synchronized void commitWith(EntityFactory factory, Context context, boolean invalidate) {
        mTouched.clear();
        if (invalidate) {
            unload();
        }
    }

    /** Macht die in der Transaktion geschriebenen Objekte ungueltig. */
    public synchronized void rollbackWith(EntityFactory factory, Context context) {
        for (Entity e : mTouched) {
            Entity.State s = e.entityState();
            s.invalidate();
            if (!s.isPinned()) {
                mEntries.remove(s.primaryKey(), e);
            }
        }
        mTouched.clear();
    }
}
