package de.priletia.uis.xfw.gui.schluessel;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.xfw.go.impl.GOAdapter;
import de.priletia.uis.xfw.go.impl.SchluesselSet;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektRowAdapterFactory;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektTable;

import java.util.List;

/**
 * Generische Grafikkomponente, die eine Liste von {@link Schluessel}n als {@link GOAdapter#getObject()  Wert} von
 * {@link GOAdapter}-Objekten enthält.
 *
 */
public class SchluesselTable<S extends Schluessel>
   extends GeschaeftsobjektTable<GOAdapter<S>>
{

    /**
     * Standardkonstruktor
     *
     * @param title
     *        Titel der Komponente.
     *
     * @param schluesselSet
     *        Das Set von Schlüsseln, das angezeigt werden soll.
     *
     * @param rowAdapterType
     *        Der Typ des verwendeten {@link SchluesselRowAdapter}.
     *
     */
    public SchluesselTable(final String title,
                           final SchluesselSet<S> schluesselSet,
                           final Class<? extends SchluesselRowAdapter<? super S>> rowAdapterType)
    {
       // This constructor always creates an editable table. The factory constructor is the way to
       // choose a read-only one.
       super(title, schluesselSet, rowAdapterType, true);
    }

    /**
     * Standardkonstruktor
     *
     * @param title
     *        Titel der Komponente.
     *
     * @param schluesselSet
     *        Das Set von Schlüsseln, das angezeigt werden soll.
     *
     * @param rowAdapterFactory
     *        Die Fabrik, die den verwendeten {@link GeschaeftsobjektRowAdapter} erzeugt.
     *
     * @param wantEdit
     *        Schalter für die Bearbeitbarkeit.
     *
     */
    public SchluesselTable(final String title,
                           final SchluesselSet<S> schluesselSet,
                           final GeschaeftsobjektRowAdapterFactory<? super GOAdapter<S>> rowAdapterFactory,
                           final boolean wantEdit)
    {
        super(title,
              schluesselSet,
              rowAdapterFactory,
              wantEdit);
    }

    /**
     * Setzt blaue Markierungen.
     *
     * @param selectedViews
     * Die Liste der ausgewählten Schlüssel.
     */
    public void setSelectedSchluessel(final List<? extends S> selectedViews)
    {
        // Keys are wrapped in GOAdapter objects because the superclass selects business objects,
        // not keys.
        setSelectedGeschaeftsobjekte(GOAdapter.adapt(selectedViews));
    }

    /**
     * Liefert die blau markierten Zeilen.
     *
     * @return Die Liste der markierten Schlüssel
     *
     * @see #setSelectedSchluessel(List)
     */
    public final List<S> getSelectedSchluessel()
    {
        // Unwraps the selected business objects back to their keys.
        return GOAdapter.extract(getSelectedGeschaeftsobjekte());
    }

    /**
     * Liefert alle Zeilen als Liste von Schlüsseln.
     *
     * @return Die Liste aller Schlüssel
     *
     */
    public final List<S> getAllSchluessel()
    {
        // Unwraps every entry of the underlying set, whatever is selected.
        return GOAdapter.extract(getGeschaeftsobjektSet());
    }

}
