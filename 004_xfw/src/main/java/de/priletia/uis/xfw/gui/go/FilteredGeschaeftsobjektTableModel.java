/*
 * Table model that keeps either only the current and new objects of a set or only the old ones, as
 * chosen by the constructor flag.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GueltigkeitsRetriever;
import de.priletia.uis.xfw.go.impl.GOSetAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabellenmodell nur ueber den aktuellen (und neuen) oder nur ueber den alten Objekten eines Sets.
 */
public class FilteredGeschaeftsobjektTableModel<G extends Geschaeftsobjekt> extends GeschaeftsobjektTableModel<G> {

    private static final long serialVersionUID = 1L;

    private boolean mAktuelle;

    public FilteredGeschaeftsobjektTableModel(boolean edit, GOSetAdapter<G> set,
            GeschaeftsobjektRowAdapterFactory<? super G> factory, boolean aktuelle) {
        super(edit, set, factory);
        mAktuelle = aktuelle;
        // The super constructor already loaded rows through selectRows while mAktuelle was still
        // false; loading again applies the chosen filter.
        setGOSetAdapter(set);
    }

    @Override
    protected List<G> selectRows(GOSetAdapter<G> set) {
        GueltigkeitsRetriever<G> r = new GueltigkeitsRetriever<>(set);
        List<G> rows = new ArrayList<>(super.selectRows(set));
        // Drops rows whose state differs from the wanted one. With aktuelle true, an old object
        // that is neither current nor transient gives true != false and is removed.
        rows.removeIf(go -> mAktuelle != (r.isAktuell(go) || r.isTransient(go)));
        return rows;
    }
}
