/*
 * Wraps the untyped 1:n relation Set of an entity in a generic view whose element casts are
 * unchecked. get returns a snapshot copy, while iterator, add and remove act on the underlying Set
 * directly.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWEntitaetImpl;
import de.priletia.uis.fw.dbconnect.Set;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Typisierte Sicht auf eine 1:n-Beziehung ({@link Set}) einer Entität.
 *
 * @param <E> Typ der Detail-Entitäten
 */
public final class PersSet<E extends FWEntitaetImpl> implements Iterable<E>
{
    private final Set mSet;

    private PersSet(Set set)
    {
        mSet = set;
    }

    public static <E extends FWEntitaetImpl> PersSet<E> of(Set set)
    {
        return new PersSet<>(set);
    }

    @SuppressWarnings("unchecked")
    public List<E> get()
    {
        // Copying into an ArrayList means later changes to the relation do not show in the
        // returned list, and edits to the list never reach the relation.
        return new ArrayList<>((java.util.Collection<E>) (java.util.Collection<?>) mSet);
    }

    public int size()
    {
        return mSet.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<E> iterator()
    {
        // The cast is unchecked; an element of another type fails only where the caller uses it as
        // E.
        return (Iterator<E>) (Iterator<?>) mSet.iterator();
    }

    public void add(E e)
    {
        mSet.add(e);
    }

    public void remove(E e)
    {
        mSet.remove(e);
    }
}
