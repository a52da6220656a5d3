/*
 * Bundles one JDBC connection with a schema mapping and lazily created entity factories, one per
 * concrete EntityMapping. For each thread, the current Context is the top of that thread's scope
 * stack, or else a process-wide default. The first successful connect sets that default, and
 * disconnecting the same Context clears it. Persistence calls for an entity are routed to the
 * factory of its class. Commit and rollback first let every factory created so far update its
 * cache before the connection commits or rolls back, and connect must precede any use of the
 * connection.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Eine Datenbankverbindung mit ihrem {@link SchemaMapping} und den {@link EntityFactory}s dazu.
 * Der erste verbundene Context wird der Default-Context ({@link #current()}), ein {@link Scope}
 * setzt fuer einen Thread einen anderen.
 */
public class Context {
    /**
     * This is a per-thread stack: current() reads only its top element and falls back to the
     * default when the stack is empty.
     */
    static final ThreadLocal<Deque<Context>> SCOPES = ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * It is volatile so that a default set by one thread's connect is seen by current() in other
     * threads.
     */
    private static volatile Context sDefault;

    public Connection connection;
    public final SchemaMapping schema;
    public String connectString;
    public String user;
    private String mPwd;
    private final Map<EntityMapping, EntityFactory> mFactories = new LinkedHashMap<>();

    public Context(Class<? extends SchemaMapping> schemaClass) {
        this(newSchema(schemaClass));
    }

    public Context(SchemaMapping schema) {
        this.schema = schema;
    }

    private static SchemaMapping newSchema(Class<? extends SchemaMapping> schemaClass) {
        try {
            return schemaClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new SchemaError("Schema Mapping " + schemaClass.getName() + " nicht erzeugbar", ex);
        }
    }

    /** Der Context des laufenden {@link Scope} oder der Default-Context (oder null). */
    public static Context current() {
        Context c = SCOPES.get().peek();
        return c != null ? c : sDefault;
    }

    public void beDefault() {
        sDefault = this;
    }

    public static void ensureLoaded(String driver) throws ClassNotFoundException {
        Class.forName(driver);
    }

    public String getPwd() {
        return mPwd;
    }

    /**
     * Verbindet; ein Fehler des Treibers wird {@link ConnectionFailedError} mit der SQLException (und
     * deren Herstellercode) als Ursache, ein fehlerhaftes Mapping {@link SchemaError}.
     */
    public void connect(String url, String aUser, String pwd) {
        // The mappings are built before the driver is asked, so a faulty mapping fails before any
        // connection is opened.
        schema.entities();
        try {
            connection = DriverManager.getConnection(url, aUser, pwd);
        } catch (SQLException ex) {
            throw new ConnectionFailedError("Verbindung zu " + url + " fehlgeschlagen: " + ex.getMessage(), ex);
        }
        // Connection details are stored only after the driver succeeded, so a failed connect
        // leaves the previous values.
        connectString = url;
        user = aUser;
        mPwd = pwd;
        // Only the first Context to connect becomes the default; later ones need beDefault or a
        // thread scope.
        if (sDefault == null) {
            beDefault();
        }
    }

    public void disconnect() {
        // The field and the default are cleared before closing, so even when close fails this
        // Context no longer counts as connected or as the default.
        Connection con = connection;
        connection = null;
        if (sDefault == this) {
            sDefault = null;
        }
        if (con != null) {
            try {
                con.close();
            } catch (SQLException ex) {
                throw new DisconnectFailedError("Fehler beim Trennen der Verbindung", ex);
            }
        }
    }

    /** Prueft jede Tabelle mit ihren Spalten gegen die Datenbank. */
    public void verifySchema() {
        for (EntityMapping m : schema.entities().values()) {
            if (!m.getAbstract()) {
                // The condition where 1 = 0 returns no rows, so only the table and column names
                // are checked against the database; abstract mappings are skipped.
                String sql = new EntityAdaptor(m).selectSql() + " where 1 = 0";
                try (Statement st = connection.createStatement()) {
                    st.executeQuery(sql).close();
                } catch (SQLException ex) {
                    throw new SchemaError("Schema passt nicht zur Datenbank: " + sql, ex);
                }
            }
        }
    }

    public void autocommitOff() throws DbcException {
        try {
            connection.setAutoCommit(false);
        } catch (SQLException ex) {
            throw new DbcException("Autocommit nicht abschaltbar", ex);
        }
    }

    /** Die Fabrik der Klasse (oder ihrer naechsten abgebildeten Oberklasse); null ohne konkrete Abbildung. */
    public synchronized EntityFactory factoryFor(Class<?> entityClass) {
        EntityMapping m = schema.mappingFor(entityClass);
        // Abstract or unknown mappings get no factory, and callers such as factory(Entity) and
        // FWRetrieve then raise their own error.
        if (m == null || m.getAbstract()) {
            return null;
        }
        // Factories are cached per mapping, so classes resolving to the same mapping share one
        // factory; synchronized keeps two threads from creating two factories for one mapping.
        EntityFactory f = mFactories.get(m);
        if (f == null) {
            Class<?> fc = m.getFactoryClass();
            try {
                // Without a factory class in the mapping, the plain EntityFactory is used; a
                // configured class needs a no-arg constructor and must extend EntityFactory.
                f = fc == null ? new EntityFactory() : (EntityFactory) fc.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException ex) {
                throw new SchemaError("Fabrik " + fc.getName() + " nicht erzeugbar", ex);
            }
            // init runs before the factory is stored, so no caller ever receives a factory without
            // context and adaptor.
            f.init(this, m);
            mFactories.put(m, f);
        }
        return f;
    }

    /** Fuer jede bisher benutzte Fabrik. */
    public void forEachEntityFactory(Consumer<EntityFactory> action) {
        ArrayList<EntityFactory> factories;
        synchronized (this) {
            // The snapshot is taken under the lock and the action runs outside it, so actions may
            // call factoryFor without disturbing the iteration; factories created meanwhile are
            // not visited.
            factories = new ArrayList<>(mFactories.values());
        }
        factories.forEach(action);
    }

    public void initialize(Entity e) {
        // This uses the key already held in the entity's state; for an entity without one, only
        // the factory is set.
        factory(e).initialize(e, e.entityState().primaryKey());
    }

    public void doInsert(Entity e) {
        factory(e).doInsert(e);
    }

    public void doUpdate(Entity e) {
        factory(e).doUpdate(e);
    }

    public void doDelete(Entity e) {
        factory(e).doDelete(e);
    }

    public void unloadCaches() {
        forEachEntityFactory(f -> f.objectCache.unload());
    }

    /** Schreibt die Transaktion fest; die Caches vergessen ihre Rollback-Liste. */
    public void commit() {
        // Every created factory's cache settles first, then the connection commits; a failing
        // commit is reported through Signal with the SQLException as cause.
        forEachEntityFactory(f -> f.objectCache.commitWith(f, this, false));
        try {
            connection.commit();
        } catch (SQLException ex) {
            new Signal().message("Commit fehlgeschlagen").cause(ex).raiseError();
        }
    }

    /** Setzt die Transaktion zurueck und macht die darin geschriebenen Objekte ungueltig. */
    public void rollback() {
        // Each cache undoes its transaction state, and remembered query results are dropped
        // because they may list rows from the rolled-back work; then the connection rolls back.
        forEachEntityFactory(f -> {
            f.objectCache.rollbackWith(f, this);
            f.queryFactory.clear();
        });
        try {
            connection.rollback();
        } catch (SQLException ex) {
            new Signal().message("Rollback fehlgeschlagen").cause(ex).raiseError();
        }
    }

    /**
     * An entity class with no concrete mapping is reported through Signal naming that class.
     */
    private EntityFactory factory(Entity e) {
        EntityFactory f = factoryFor(e.getClass());
        if (f == null) {
            new Signal().message("Keine Abbildung für " + e.getClass().getName()).raiseError();
        }
        return f;
    }
}
