/*
 * Performs the SQL for one entity mapping in one Context. This covers creating instances and
 * unloaded references, loading single rows and query results, and writing inserts, updates and
 * deletes, with EntityAdaptor supplying statements and field access. Loaded and referenced objects
 * are kept in an ObjectCache by primary key and looked up there before a new instance is made.
 * Query results are remembered as key lists in a QueryFactory, and every write clears them. init
 * must run before any other method, as Context.factoryFor does, and driver errors are reported
 * through Signal with the statement in the message.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Erzeugt, liest und schreibt die Entities einer {@link EntityMapping} in einem {@link Context}.
 * Gelesene Objekte fuehrt der {@link ObjectCache}; Unterklassen (im Mapping mit
 * {@link EntityMapping#factory(Class)} genannt) setzen in {@link #init} eigene Caches oder Abfragen.
 */
public class EntityFactory {
    protected ObjectCache objectCache;
    protected QueryFactory queryFactory;
    protected Context context;
    public EntityAdaptor entityAdaptor;

    public void init(Context dbc, EntityMapping em) {
        context = dbc;
        entityAdaptor = new EntityAdaptor(em);
        // A subclass may set its own cache or query factory before this runs; only the missing
        // ones get the defaults.
        if (objectCache == null) {
            objectCache = new ObjectCache();
        }
        if (queryFactory == null) {
            queryFactory = new QueryFactory();
        }
    }

    public ObjectCache getObjectCache() {
        return objectCache;
    }

    /** Neues Objekt; mit Schluessel eine noch nicht geladene Referenz im Cache, sonst transient. */
    public Entity createEntity(Object aPrimaryKey) {
        Entity e = entityAdaptor.newInstance();
        Entity.State s = e.entityState();
        s.factory = this;
        if (aPrimaryKey != null) {
            // setKey converts the key to the field type, and the converted state key is what the
            // cache entry uses.
            entityAdaptor.setKey(e, aPrimaryKey);
            // ABSENT marks a reference, so Entity.get() and doRetrieveUnique load the row on first
            // access.
            s.status = Entity.State.Status.ABSENT;
            objectCache.add(e, s.primaryKey);
        }
        return e;
    }

    /** Vorbelegung eines neuen Objekts; ein Schluessel wird gesetzt. */
    public void initialize(Entity anEntity, Object aPrimaryKey) {
        // Unlike createEntity, this neither changes the status nor adds the entity to the cache.
        anEntity.entityState().factory = this;
        if (aPrimaryKey != null) {
            entityAdaptor.setKey(anEntity, aPrimaryKey);
        }
    }

    /** Das Objekt zum Schluessel aus dem Cache oder eine ungeladene Referenz darauf. */
    public Entity typedReferenceTo(Object aPrimaryKey) {
        if (aPrimaryKey == null) {
            return null;
        }
        // The lookup uses the key as passed; doRetrieveAll and EntityAdaptor.read convert keys to
        // the key type before calling it.
        Entity e = objectCache.lookUp(aPrimaryKey);
        return e != null ? e : createEntity(aPrimaryKey);
    }

    /** Das geladene Objekt zum Schluessel; fehlt die Zeile, folgt ein {@link ReferentialIntegrityError}. */
    public Entity doRetrieveUnique(Object primaryKey) {
        Entity e = typedReferenceTo(primaryKey);
        // Only unloaded references are read; an object already loaded is returned without a query,
        // even if its row changed since.
        if (e.entityState().isAbsent()) {
            doRetrieve(e);
        }
        return e;
    }

    /** Laedt das Objekt aus seiner Zeile und fuehrt es (wieder) im Cache. */
    public void doRetrieve(Entity e) {
        Object pk = e.entityState().primaryKey();
        String sql = queryFactory.select(entityAdaptor, "where " + entityAdaptor.mapping.keyColumn() + " = ?");
        boolean found = query(sql, new Object[] { pk }, rs -> entityAdaptor.read(e, rs, context));
        // A missing row removes the object from the cache, so later lookups do not return the dead
        // reference, and then the key is reported.
        if (!found) {
            objectCache.remove(e);
            throw new ReferentialIntegrityError(entityAdaptor.mapping.targetClass(), pk);
        }
        // The object is added only when no entry exists for its key; an existing entry, even
        // another instance, is left alone.
        if (objectCache.lookUp(pk) == null) {
            objectCache.add(e, pk);
        }
    }

    /**
     * Alle Objekte zur Bedingung {@code where} (mit "where", Parameter als ?); ein gemerktes Ergebnis
     * gilt nur, solange alle seine Objekte geladen im Cache sind.
     */
    public List<Entity> doRetrieveAll(String where, Object[] params) {
        String sql = queryFactory.select(entityAdaptor, where);
        List<Entity> result = new ArrayList<>();
        // A remembered key list is reused only if every key is still a loaded object in the cache.
        // The first missing or ABSENT one discards the list and the partial result: for keys [1,
        // 2] with 2 invalidated, the query runs again.
        List<Object> keys = queryFactory.cached(sql, params);
        for (int i = 0; keys != null && i < keys.size(); i++) {
            Entity e = objectCache.lookUp(keys.get(i));
            if (e == null || e.entityState().isAbsent()) {
                keys = null;
                result.clear();
            } else {
                result.add(e);
            }
        }
        if (keys != null) {
            return result;
        }
        List<Object> found = new ArrayList<>();
        query(sql, params, rs -> {
            // Column 1 is the key; converting it to the key type lets the cache lookup match keys
            // stored by setKey.
            Object pk = EntityAdaptor.convert(rs.getObject(1), entityAdaptor.keyType());
            Entity e = objectCache.lookUp(pk);
            // A new row gets a cached reference from createEntity and is filled at once, while an
            // existing object is re-read only if wantUpdateCachedEntity agrees.
            if (e == null) {
                e = createEntity(pk);
                entityAdaptor.read(e, rs, context);
            } else if (wantUpdateCachedEntity(e)) {
                entityAdaptor.read(e, rs, context);
            }
            result.add(e);
            found.add(pk);
        });
        // The key list is remembered for this statement and these parameters, even when it is
        // empty.
        queryFactory.remember(sql, params, found);
        return result;
    }

    /** Soll ein schon geladenes Objekt mit der neu gelesenen Zeile ueberschrieben werden? */
    protected boolean wantUpdateCachedEntity(Entity e) {
        // By default, loaded or changed objects keep their in-memory values; a subclass can
        // override this to refresh them too.
        return e.entityState().isAbsent();
    }

    public void doInsert(Entity anEntity) {
        Object pk = entityAdaptor.key(anEntity);
        // The key must already be in the entity's key field, set for example through initialize;
        // otherwise Signal reports the class.
        if (pk == null) {
            new Signal().message("Kein Primärschlüssel für " + entityAdaptor.mapping.targetClass().getName()).raiseError();
        }
        List<Object> values = entityAdaptor.values(anEntity);
        // Prepending the key matches insertSql, whose first column is the key.
        values.add(0, pk);
        update(entityAdaptor.insertSql(), values);
        // State changes only after the row is written: the entity becomes CLEAN, its sets are
        // bound to the key, and it enters the cache.
        Entity.State s = anEntity.entityState();
        s.factory = this;
        s.primaryKey = pk;
        s.status = Entity.State.Status.CLEAN;
        entityAdaptor.initSets(anEntity, context);
        objectCache.add(anEntity);
        // Every write clears the remembered query results, because their key lists could now be
        // wrong.
        queryFactory.clear();
    }

    public void doUpdate(Entity anEntity) {
        List<Object> values = entityAdaptor.values(anEntity);
        // The key goes last to match the where parameter of updateSql.
        values.add(entityAdaptor.key(anEntity));
        // Zero affected rows means the row is gone, which is reported as ReferentialIntegrityError
        // with the key.
        if (update(entityAdaptor.updateSql(), values) == 0) {
            throw new ReferentialIntegrityError(entityAdaptor.mapping.targetClass(), entityAdaptor.key(anEntity));
        }
        anEntity.entityState().status = Entity.State.Status.CLEAN;
        objectCache.moveToCached(anEntity);
        queryFactory.clear();
    }

    public void doDelete(Entity anEntity) {
        Object pk = entityAdaptor.key(anEntity);
        if (update(entityAdaptor.deleteSql(), Arrays.asList(pk)) == 0) {
            throw new ReferentialIntegrityError(entityAdaptor.mapping.targetClass(), pk);
        }
        // After the delete, the object leaves the cache and turns ABSENT, so a later get() tries
        // to reload and raises ReferentialIntegrityError.
        objectCache.remove(anEntity);
        anEntity.entityState().invalidate();
        queryFactory.clear();
    }

    private interface RowReader {
        void read(ResultSet rs) throws SQLException;
    }

    private boolean query(String sql, Object[] params, RowReader reader) {
        // any becomes true once at least one row was read; doRetrieve takes false to mean no such
        // row.
        boolean any = false;
        try (PreparedStatement ps = context.connection.prepareStatement(sql)) {
            // Null parameters bind nothing, which suits a where clause without placeholders.
            bind(ps, params == null ? List.of() : Arrays.asList(params));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    reader.read(rs);
                    any = true;
                }
            }
        } catch (SQLException ex) {
            new Signal().message("Fehler bei SQL-Anweisung: " + sql).cause(ex).raiseError();
        }
        return any;
    }

    private int update(String sql, List<Object> params) {
        try (PreparedStatement ps = context.connection.prepareStatement(sql)) {
            bind(ps, params);
            return ps.executeUpdate();
        } catch (SQLException ex) {
            new Signal().message("Fehler bei SQL-Anweisung: " + sql).cause(ex).raiseError();
            return 0;
        }
    }

    private static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            Object v = params.get(i);
            if (v == null) {
                // Nulls are bound as VARCHAR, whatever the column type.
                ps.setNull(i + 1, Types.VARCHAR);
            } else if (v instanceof Date d && !(v instanceof java.sql.Date) && !(v instanceof Timestamp)) {
                ps.setTimestamp(i + 1, new Timestamp(d.getTime()));
            } else {
                ps.setObject(i + 1, v);
            }
        }
    }
}
