/*
 * Maps an entity class to its table. It splits the mapping's columns into plain columns and set
 * columns (those with a detail class), and it builds select, insert, update and delete statements
 * from the key column and the plain columns. It copies values between entity fields and JDBC rows
 * by reflection. Every statement lists the key and plain columns in one fixed order, which
 * values() and read() rely on for positional binding and reading. Set columns never appear in SQL;
 * initSets instead gives them Set objects bound to the entity's key, and convert bridges JDBC
 * value types to field types.
 */
package de.priletia.uis.fw.dbconnect;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Liest und schreibt die Felder einer Entity nach ihrem {@link #mapping} und baut dessen SQL.
 */
public class EntityAdaptor {
    public final EntityMapping mapping;

    private final Field mKeyField;
    private final List<EntityMapping.Column> mColumns = new ArrayList<>();
    private final List<EntityMapping.Column> mSets = new ArrayList<>();

    EntityAdaptor(EntityMapping mapping) {
        this.mapping = mapping;
        mKeyField = mapping.keyField();
        // Without both a key column and a key field, no statement could address a row, so
        // construction fails with SchemaError.
        if (mapping.keyColumn() == null || mKeyField == null) {
            throw new SchemaError("Kein Schlüssel für " + mapping.targetClass().getName(), null);
        }
        for (EntityMapping.Column c : mapping.columns()) {
            (c.detailClass() == null ? mColumns : mSets).add(c);
        }
    }

    Entity newInstance() {
        try {
            return (Entity) mapping.targetClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException ex) {
            throw new SchemaError("Entity " + mapping.targetClass().getName() + " nicht erzeugbar", ex);
        }
    }

    String selectSql() {
        // The key comes first, then the plain columns: read() takes the key from result column 1
        // and plain column n from position n + 1.
        StringBuilder sql = new StringBuilder("select ").append(mapping.keyColumn());
        for (EntityMapping.Column c : mColumns) {
            sql.append(", ").append(c.name());
        }
        return sql.append(" from ").append(mapping.tableName()).toString();
    }

    String insertSql() {
        StringBuilder names = new StringBuilder(mapping.keyColumn());
        StringBuilder marks = new StringBuilder("?");
        for (EntityMapping.Column c : mColumns) {
            names.append(", ").append(c.name());
            marks.append(", ?");
        }
        // For plain columns A and B this gives insert into T (KEY, A, B) values (?, ?, ?);
        // doInsert puts the key in front of values() to match.
        return "insert into " + mapping.tableName() + " (" + names + ") values (" + marks + ")";
    }

    String updateSql() {
        StringBuilder sql = new StringBuilder("update ").append(mapping.tableName()).append(" set ");
        for (int i = 0; i < mColumns.size(); i++) {
            // The key is the last parameter, after one per plain column; for A and B this gives
            // update T set A = ?, B = ? where KEY = ?.
            sql.append(i == 0 ? "" : ", ").append(mColumns.get(i).name()).append(" = ?");
        }
        return sql.append(" where ").append(mapping.keyColumn()).append(" = ?").toString();
    }

    String deleteSql() {
        return "delete from " + mapping.tableName() + " where " + mapping.keyColumn() + " = ?";
    }

    Object key(Entity e) {
        return get(mKeyField, e);
    }

    Class<?> keyType() {
        return mKeyField.getType();
    }

    void setKey(Entity e, Object pk) {
        set(mKeyField, e, convert(pk, mKeyField.getType()));
        // The state key is read back from the field after conversion, so state and field agree;
        // e.g. a BigDecimal 42 from the driver becomes Long 42 in both when the field is Long.
        e.entityState().primaryKey = key(e);
    }

    /** Spaltenwerte in der Reihenfolge von {@link #insertSql()} ohne den Schluessel. */
    List<Object> values(Entity e) {
        List<Object> values = new ArrayList<>();
        for (EntityMapping.Column c : mColumns) {
            Object v = get(c.field(), e);
            // A reference is stored as the referenced entity's state key, so a referenced entity
            // whose state has no key yet contributes null.
            if (c.reference() && v != null) {
                v = ((Entity) v).entityState().primaryKey();
            }
            values.add(v);
        }
        return values;
    }

    /** Fuellt die Entity aus der Zeile von {@link #selectSql()}; Fremdschluessel werden Referenzen. */
    void read(Entity e, ResultSet rs, Context ctx) throws SQLException {
        // Result columns must follow selectSql order; the counter starts at 2 because column 1 is
        // the key.
        setKey(e, rs.getObject(1));
        int i = 2;
        for (EntityMapping.Column c : mColumns) {
            Object v = rs.getObject(i++);
            if (c.reference()) {
                // Foreign keys become references through the target class's factory, either an
                // already cached object or an unloaded ABSENT reference, so reading one row does
                // not trigger further queries.
                EntityFactory f = ctx.factoryFor(c.field().getType());
                if (f == null) {
                    throw new SchemaError("Keine Abbildung für " + c.field().getType().getName(), null);
                }
                // The raw value is first converted to the target's key type, so the cache lookup
                // compares keys of the same type as setKey stores.
                v = v == null ? null : f.typedReferenceTo(convert(v, f.entityAdaptor.keyType()));
            }
            set(c.field(), e, convert(v, c.field().getType()));
        }
        // Sets are bound and the status becomes CLEAN only after every field is filled; an
        // exception midway leaves the previous status.
        initSets(e, ctx);
        e.entityState().status = Entity.State.Status.CLEAN;
    }

    /** Setzt die Mengenfelder auf die Detailzeilen zum eigenen Schluessel. */
    void initSets(Entity e, Context ctx) {
        for (EntityMapping.Column c : mSets) {
            // An existing Set for the same key is kept; a missing one, or one for a different key,
            // is replaced.
            if (!(get(c.field(), e) instanceof Set s) || !s.isFor(key(e))) {
                set(c.field(), e, new Set(ctx, c.detailClass(), c.name(), key(e)));
            }
        }
    }

    private static Object get(Field f, Entity e) {
        try {
            return f.get(e);
        } catch (IllegalAccessException ex) {
            throw new SchemaError("Feld " + f + " nicht lesbar", ex);
        }
    }

    private static void set(Field f, Entity e, Object v) {
        // A null cannot go into a primitive field, so the field keeps its current value, e.g. 0
        // for a fresh int.
        if (v == null && f.getType().isPrimitive()) {
            return;
        }
        try {
            f.set(e, v);
        } catch (IllegalAccessException | IllegalArgumentException ex) {
            throw new SchemaError("Feld " + f + " nicht setzbar mit " + v, ex);
        }
    }

    /** Wandelt einen JDBC-Wert in den Feldtyp. */
    static Object convert(Object v, Class<?> type) {
        if (v == null || type.isInstance(v)) {
            return v;
        }
        try {
            if (v instanceof Clob clob) {
                // LOBs are read whole into a String or byte[] regardless of the target type; the
                // length is cast to int.
                return clob.getSubString(1, (int) clob.length());
            }
            if (v instanceof Blob blob) {
                return blob.getBytes(1, (int) blob.length());
            }
        } catch (SQLException ex) {
            throw new DbcError("LOB nicht lesbar", ex);
        }
        // Numbers narrow to the requested wrapper or primitive, and BigDecimal goes through
        // toString to keep the digits. For a boolean target, a non-zero int value is true: 2 gives
        // true, and 0.5 gives 0 and so false.
        if (v instanceof Number n) {
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            if (type == Float.class || type == float.class) return n.floatValue();
            if (type == Short.class || type == short.class) return n.shortValue();
            if (type == BigDecimal.class) return new BigDecimal(n.toString());
            if (type == Boolean.class || type == boolean.class) return n.intValue() != 0;
        }
        // A date value wanted as Timestamp is rebuilt from its milliseconds.
        if (v instanceof Date d && type == Timestamp.class) {
            return new Timestamp(d.getTime());
        }
        if (type == String.class) {
            return v.toString();
        }
        if (type == Boolean.class || type == boolean.class) {
            // For a non-numeric boolean, "1", "J" or "j", or any case of "true" yield true, and
            // everything else yields false, e.g. "N".
            return "1".equals(v.toString()) || "J".equalsIgnoreCase(v.toString()) || Boolean.parseBoolean(v.toString());
        }
        if (type == Long.class || type == long.class) {
            // Text is parsed for long targets: "42" becomes 42L, while non-numeric text throws
            // NumberFormatException.
            return Long.valueOf(v.toString());
        }
        // Any other pairing returns the value unchanged, leaving set() to raise SchemaError if the
        // field cannot hold it.
        return v;
    }
}
