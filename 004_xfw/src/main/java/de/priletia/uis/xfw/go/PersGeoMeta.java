package de.priletia.uis.xfw.go;

/**
 * Lage der Geometrie einer Objektart: Tabelle, Schlüsselspalte und Koordinatensystem (SRID).
 */
public interface PersGeoMeta
{
    String getTableName();
    String getColumnName();
    int getSRID();
}
