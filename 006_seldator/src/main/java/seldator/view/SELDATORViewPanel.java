package seldator.view;

import java.sql.SQLException;

import de.priletia.uis.gwdb.xcnfext.editor.FileBasedViewPanel;

import seldator.SELDATOR;
import seldator.SELDATORErrorHandler;

/**
 * Ansicht der GW-Views im GWDB-Editor: gespeicherte Änderungen müssen in die Datei, was beim Schließen des Fensters
 * geschieht; schlägt das fehl, bleibt das Fenster offen.
 */
public class SELDATORViewPanel extends FileBasedViewPanel {
    private static final long serialVersionUID = 1L;

    @Override
    public void doCommit() {
        final boolean modified = isModified();
        super.doCommit();
        final FileBasedViewPanel base = findBase(this);
        if (modified && !isModified() && base != null && base.getCategory() != null) {
            base.setExportRequired(true);
            try {
                SELDATOR.getSingleton().saveState(base);
            } catch (SQLException ex) {
                SELDATORErrorHandler.handle(ex);
            }
        }
    }

    @Override
    protected boolean canClose() {
        return getCategory() == null || getFile() == null || SELDATOR.getSingleton().exportData(getFile(), this, true);
    }
}
