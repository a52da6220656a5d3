package de.priletia.uis.fw.dbconnect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Bildet eine Entity-Klasse auf eine Tabelle ab: Schluesselspalte, Spalten (je ein oeffentliches
 * Feld; ein Feld vom Typ einer Entity-Klasse ist ein Fremdschluessel), 1:n-Mengen ({@link Set}) und
 * die Fabrikklasse. Eine Abbildung ohne Tabelle ist abstrakt: ihre Spalten erben die Abbildungen
 * der Unterklassen. Beschrieben wird sie in {@link SchemaMapping#describe()}.
 */
public class EntityMapping {

    /** Eine abgebildete Spalte; bei einer Menge die Fremdschluesselspalte der Detailtabelle. */
    record Column(String name, Field field, boolean reference, Class<?> detailClass) {
    }

    private final Class<?> mTarget;
    private final String mTable;
    private String mKeyColumn;
    private Field mKeyField;
    private Class<? extends EntityFactory> mFactoryClass;
    private final List<Column> mColumns = new ArrayList<>();
    EntityMapping parent;

    EntityMapping(Class<?> targetClass, String tableName) {
        mTarget = targetClass;
        mTable = tableName;
    }

    public EntityMapping key(String column, String fieldName) {
        mKeyColumn = column;
        mKeyField = field(fieldName);
        return this;
    }

    public EntityMapping column(String column, String fieldName) {
        Field f = field(fieldName);
        mColumns.add(new Column(column, f, Entity.class.isAssignableFrom(f.getType()), null));
        return this;
    }

    /** Das Feld {@code fieldName} vom Typ {@link Set} enthaelt die Zeilen von {@code detailClass} mit {@code foreignKeyColumn} = eigener Schluessel. */
    public EntityMapping set(String fieldName, Class<?> detailClass, String foreignKeyColumn) {
        mColumns.add(new Column(foreignKeyColumn, field(fieldName), false, detailClass));
        return this;
    }

    public EntityMapping factory(Class<? extends EntityFactory> factoryClass) {
        mFactoryClass = factoryClass;
        return this;
    }

    public String tableName() {
        return mTable;
    }

    public Class<?> targetClass() {
        return mTarget;
    }

    public boolean getAbstract() {
        return mTable == null;
    }

    public Class<?> getFactoryClass() {
        return mFactoryClass != null || parent == null ? mFactoryClass : parent.getFactoryClass();
    }

    String keyColumn() {
        return mKeyColumn != null || parent == null ? mKeyColumn : parent.keyColumn();
    }

    Field keyField() {
        return mKeyField != null || parent == null ? mKeyField : parent.keyField();
    }

    /** Alle Spalten einschliesslich der geerbten, Oberklassen zuerst. */
    List<Column> columns() {
        List<Column> result = parent == null ? new ArrayList<>() : parent.columns();
        result.addAll(mColumns);
        return result;
    }

    private Field field(String name) {
        try {
            return mTarget.getField(name);
        } catch (NoSuchFieldException ex) {
            throw new SchemaError("Kein öffentliches Feld " + name + " in " + mTarget.getName(), ex);
        }
    }
}
