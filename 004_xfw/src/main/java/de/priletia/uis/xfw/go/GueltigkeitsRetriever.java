package de.priletia.uis.xfw.go;

import de.priletia.uis.xfw.go.impl.GOSetAdapter;

import java.util.function.Predicate;

/**
 * Beantwortet Fragen zur Gültigkeit der Elemente eines Sets (jeweils auf dem aktuellen Inhalt):
 * aktuell ist ein Objekt, dessen Gültigkeit nicht in der Vergangenheit endet.
 */
public class GueltigkeitsRetriever<G extends Geschaeftsobjekt>
{
    private final GOSetAdapter<G> mSet;
    private final Predicate<Geschaeftsobjekt> mAktuell = GOUtility.filterAktuellGueltig();

    public GueltigkeitsRetriever(GOSetAdapter<G> set)
    {
        mSet = set;
    }

    public boolean isAktuell(G go)
    {
        return mAktuell.test(go);
    }

    /** @return true für ein noch nicht gespeichertes Modell. */
    public boolean isTransient(G go)
    {
        return go instanceof GeschaeftsobjektModell m && !m.isPersistent();
    }

    public boolean hasAlte()
    {
        return mSet.toList().stream().anyMatch(g -> !isAktuell(g));
    }

    public boolean hasAktuelle()
    {
        return mSet.toList().stream().anyMatch(this::isAktuell);
    }

    public boolean hasTransiente()
    {
        return mSet.toList().stream().anyMatch(this::isTransient);
    }
}
