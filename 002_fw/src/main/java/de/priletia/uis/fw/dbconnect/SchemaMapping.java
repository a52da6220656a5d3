package de.priletia.uis.fw.dbconnect;

import java.util.Hashtable;

/**
 * Beschreibt in {@link #describe()} die {@link EntityMapping}s eines Schemas, z.B.
 * {@code entity(Ort.class, "ORT").key("ORT_NR", "mId").column("NAME", "mName")}, und uebernimmt
 * die anderer Schemata mit {@link #importFrom(SchemaMapping)}.
 */
public abstract class SchemaMapping {
    private final Hashtable<Class<?>, EntityMapping> mEntities = new Hashtable<>();
    private boolean mDescribed;

    protected abstract void describe();

    /** Neue Abbildung; {@code tableName == null} gibt eine abstrakte Abbildung. */
    protected EntityMapping entity(Class<?> targetClass, String tableName) {
        EntityMapping m = new EntityMapping(targetClass, tableName);
        mEntities.put(targetClass, m);
        return m;
    }

    protected void importFrom(SchemaMapping other) {
        mEntities.putAll(other.entities());
    }

    /** Die Abbildungen nach Zielklasse; beim ersten Aufruf wird das Schema beschrieben. */
    public synchronized Hashtable<Class<?>, EntityMapping> entities() {
        if (!mDescribed) {
            mDescribed = true;
            try {
                describe();
            } catch (RuntimeException | SchemaError ex) {
                mDescribed = false;
                mEntities.clear();
                throw ex instanceof SchemaError se ? se
                        : new SchemaError("Fehler im Schema Mapping " + getClass().getName(), ex);
            }
            for (EntityMapping m : mEntities.values()) {
                m.parent = superMapping(m.targetClass());
            }
        }
        return mEntities;
    }

    /** Die Abbildung der Klasse oder ihrer naechsten abgebildeten Oberklasse. */
    EntityMapping mappingFor(Class<?> c) {
        EntityMapping m = entities().get(c);
        return m != null ? m : superMapping(c);
    }

    private EntityMapping superMapping(Class<?> c) {
        for (Class<?> k = c.getSuperclass(); k != null; k = k.getSuperclass()) {
            EntityMapping m = mEntities.get(k);
            if (m != null) {
                return m;
            }
        }
        return null;
    }
}
