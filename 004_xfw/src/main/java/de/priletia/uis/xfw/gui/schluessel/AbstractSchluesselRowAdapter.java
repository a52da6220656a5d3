package de.priletia.uis.xfw.gui.schluessel;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.impl.GOAdapter;
import de.priletia.uis.xfw.gui.go.AbstractGeschaeftsobjektRowAdapter;

/**
 * Abstracte Basisimplementierung eines {@link SchluesselRowAdapter}.
 *
 * @param <S> Der Schlüsseltyp
 */
public abstract class AbstractSchluesselRowAdapter<S extends Schluessel>
   extends AbstractGeschaeftsobjektRowAdapter<GOAdapter<S>>
   implements SchluesselRowAdapter<S>
{

    /**
     * Standardkonstruktor einer Runtime-Instanz.
     *
     * @param so
     *        Das Geschäftsobjekt, für das der RowAdapter speziell zuständig ist.
     *
     * @param initParameter
     *        Hier übergebener Parameter.
     */
    public AbstractSchluesselRowAdapter(final Geschaeftsobjekt so,
                                        final Object initParameter)
    {
        // Nothing is added to the superclass constructor; it exists to fix the parameter types for
        // subclasses.
        super(so, initParameter);
    }

    /**
     * Diese Methode wird frei gelassen. Siehe
     * {@link #getPreferredColumnChars(int)}
     *
     * @param column
     *        Nummer der {@link TableModel}-Spalte.
     *
     * @return Liefert <code>-1</code>.
     */
    @Override
    @Deprecated
    public final int getPreferredColumnWidth(final int column)
    {
        // Final, so subclasses cannot bring back the pixel width. Column sizing goes only through
        // getPreferredColumnChars; -1 means no preferred width.
        return -1;
    }

    /**
     * Teilt mit, daß keine optimale Spaltenbreite berechnet werden
     * soll.
     *
     * @param column
     *        Nummer der {@link TableModel}-Spalte.
     *
     * @return Liefert <code>-1</code>.
     */
    @Override
    public float getPreferredColumnChars(final int column)
    {
        // -1.0f means no optimal width is computed. Subclasses override this to return a width in
        // characters.
        return -1.0f;
    }

}
