package de.priletia.uis.fw;

import java.util.Objects;

/**
 * Eine Entitaet einer Klasse mit einer ID gibt es nicht (mehr) in der Datenbank.
 */
public class FWEntitaetNichtGefundenException extends FWException {
    private static final long serialVersionUID = 1L;

    private final Object mId;
    private final Class<?> mEntityClass;

    public FWEntitaetNichtGefundenException(Object id, Class<?> entityClass) {
        super("Die Entität " + (entityClass == null ? null : entityClass.getSimpleName()) + " mit der ID " + id
                + " wurde nicht gefunden.");
        mId = id;
        mEntityClass = entityClass;
        setDetails("Klasse: " + (entityClass == null ? null : entityClass.getName()) + ", ID: " + id);
    }

    /** Betrifft der Fehler die Entitaet {@code id} der Klasse {@code entityClass}? */
    public boolean forEntitaet(Object id, Class<?> entityClass) {
        return Objects.equals(mId, id) && Objects.equals(mEntityClass, entityClass);
    }
}
