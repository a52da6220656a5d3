package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.Entity;
import de.priletia.uis.fw.dbconnect.EntityFactory;
import de.priletia.uis.fw.dbconnect.Signal;

import java.util.List;

/**
 * Lesen von Entities im aktuellen {@link Context}.
 */
public final class FWRetrieve {
    private FWRetrieve() {
    }

    /** Das Objekt zum Schluessel; fehlt es, folgt ein ReferentialIntegrityError. */
    public static Entity unique(Class<?> entityClass, Object primaryKey) {
        return factory(entityClass).doRetrieveUnique(primaryKey);
    }

    /** Alle Objekte zur Bedingung, z.B. {@code "where NAME = ?"}. */
    @SuppressWarnings("unchecked")
    public static <E> List<E> all(Class<E> entityClass, String where, Object[] params) {
        return (List<E>) factory(entityClass).doRetrieveAll(where, params);
    }

    /** Laedt eine Referenz nach; null bleibt null. */
    public static Entity get(Entity entity) {
        return entity == null ? null : entity.get();
    }

    private static EntityFactory factory(Class<?> entityClass) {
        Context ctx = Context.current();
        EntityFactory f = ctx == null ? null : ctx.factoryFor(entityClass);
        if (f == null) {
            new Signal().message("Kein Kontext oder keine Abbildung für " + entityClass.getName()).raiseError();
        }
        return f;
    }
}
