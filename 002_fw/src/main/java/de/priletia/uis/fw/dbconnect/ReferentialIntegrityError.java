package de.priletia.uis.fw.dbconnect;

/**
 * Die Zeile zum Primaerschluessel {@link #primaryKey} der Klasse {@link #targetClass} fehlt.
 */
public class ReferentialIntegrityError extends DbcError {
    private static final long serialVersionUID = 1L;

    public final Class<?> targetClass;
    public final Object primaryKey;

    public ReferentialIntegrityError(Class<?> targetClass, Object primaryKey) {
        super("Keine Zeile für " + targetClass.getSimpleName() + " mit Schlüssel " + primaryKey, null);
        this.targetClass = targetClass;
        this.primaryKey = primaryKey;
    }
}
