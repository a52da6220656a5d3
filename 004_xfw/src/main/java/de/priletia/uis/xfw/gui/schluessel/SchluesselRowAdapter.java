package de.priletia.uis.xfw.gui.schluessel;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.xfw.go.impl.GOAdapter;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektRowAdapter;

/**
 * Dieses Interface ist die Markierung für einen Adapter, der einen
 * {@link Schluessel} angepasst hält.
 *
 * @param <S> Der Schlüsseltyp
 */
public interface SchluesselRowAdapter<S extends Schluessel>
   extends GeschaeftsobjektRowAdapter<GOAdapter<S>>
{

    /**
     * Liefert den Schlüssel des angepassten Geschäftsobjekts.
     *
     * @return Der Schlüssel oder {@code null}
     */
    @SuppressWarnings("unchecked")
    default S getSchluessel()
    {
        // If no business object is attached to the row, the key is null rather than an exception.
        final GOAdapter<S> go = getGeschaeftsobjekt();
        return go == null ? null : go.getObject();
    }

}
