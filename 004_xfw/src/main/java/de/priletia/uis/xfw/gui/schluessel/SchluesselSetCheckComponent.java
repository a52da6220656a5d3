package de.priletia.uis.xfw.gui.schluessel;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.xfw.go.impl.GOAdapter;
import de.priletia.uis.xfw.go.impl.SchluesselSet;
import de.priletia.uis.xfw.gui.go.GOSetCheckComponent;

import java.util.List;

/**
 * Generische Checkliste mit den Geschäftsobjekten eines {@link SchluesselSet} als Einträge der Checkliste.
 *
 * @param <S>
 *        Der Schlüsseltyp
 */
public class SchluesselSetCheckComponent<S extends Schluessel>
   extends GOSetCheckComponent<GOAdapter<S>>
{

    /**
     * Standardkonstruktor. Als {@link SchluesselRowAdapter}-Typ wird der
     * {@link DefaultSchluesselRowAdapter} verwendet.
     *
     * @param schluesselSet
     *        Das {@link SchluesselSet} für diese Liste.
     *
     * @see SchluesselSetCheckComponent#SchluesselSetCheckComponent(SchluesselSet, Class)
     */
    public SchluesselSetCheckComponent(final SchluesselSet<S> schluesselSet)
    {
        // The raw class literal is passed, so the row adapter type is not checked against S at
        // this point.
        this(schluesselSet, DefaultSchluesselRowAdapter.class);
    }

    /**
     * Standardkonstruktor.
     *
     * @param schluesselSet
     *        Das {@link SchluesselSet} für diese Liste.
     *
     * @param rowAdapter
     *        Der {@link SchluesselRowAdapter}-Typ.
     *
     * @see SchluesselSetCheckComponent#SchluesselSetCheckComponent(SchluesselSet)
     */
    public SchluesselSetCheckComponent(final SchluesselSet<S> schluesselSet,
                                       final Class<? extends SchluesselRowAdapter<? super S>> rowAdapter)
    {
        super(schluesselSet, rowAdapter);
    }

    /**
     * Setzt den Markierungszustand der übergebenen Schlüssel.
     *
     * @param checkedViews
     *        Die betroffenen Schlüssel.
     *
     * @param val
     *        Der zu setzende Markierungszustand.
     *
     * @see #getCheckedSchluessel()
     */
    public void setSchluesselState(final List<? extends S> checkedViews, final boolean val)
    {
        // The superclass keeps its check state per GOAdapter row, so the keys are wrapped first.
        // The getters below unwrap in the opposite direction.
        setState(GOAdapter.adapt(checkedViews), val);
    }

    /**
     * Liefert die Schlüssel, die als ausgewählt markiert sind.
     *
     * @return Die Liste der markierten Schlüssel
     *
     * @see #setSchluesselState(List, boolean)
     */
    public final List<S> getCheckedSchluessel()
    {
        // Returns plain keys unwrapped from the checked GOAdapter entries.
        return GOAdapter.extract(getChecked());
    }

    /**
     * Setzt blaue Markierungen.
     *
     * @param selectedViews
     * Die Liste der ausgewählten Schlüssel.
     */
    public void setSelectedSchluessel(final List<? extends S> selectedViews)
    {
        // Blue marking is the selection and is separate from the check state set by
        // setSchluesselState.
        setSelected(GOAdapter.adapt(selectedViews));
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
        // Unwraps the selected GOAdapter rows back to their keys.
        return GOAdapter.extract(getSelected());
    }

}
