package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.io.IOException;
import java.util.Arrays;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;

/**
 * Lädt den Eintrag eines Parameters in einer Parameterliste (Ansicht GW_ZUORD_PL_PARAMETER); steht
 * der Parameter in mehreren Listen, wählt der Benutzer die Liste.
 */
public class GwParameterlisteSupport implements MWConstants {
    private static final String VIEW_NAME = "GW_ZUORD_PL_PARAMETER";

    /**
     * @param parent a component inside the view panel, whose view context is used
     * @return the model whose first row is the entry; empty without entry or when the choice is cancelled
     */
    public Optional<ViewModel> loadParameterFromSelectedParameterliste(Component parent, Object parameterNr) throws IOException {
        ViewPanel panel = parent instanceof ViewPanel vp ? vp : (ViewPanel) SwingUtilities.getAncestorOfClass(ViewPanel.class, parent);
        if (panel == null) {
            throw new IOException("Keine Ansicht zu " + parent);
        }
        ViewModel model = ViewModelGenerator.generator(panel.getViewContext()).viewName(VIEW_NAME).noData().generateViewModel();
        model.refresh(Condition.of(DB_COL_PL_PARAMETER_NR + "=?", parameterNr));
        if (model.getRowCount() > 1) {
            Object[] names = new Object[model.getRowCount()];
            for (int row = 0; row < names.length; row++) {
                names[row] = String.valueOf(ViewModels.getValueAt(model, row, COL_PL_PARLISTE_NAME));
            }
            Object choice = JOptionPane.showInputDialog(parent, "Parameterliste wählen:", Functions.getTitle(),
                JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
            int row = Arrays.asList(names).indexOf(choice);
            if (row < 0) {
                return Optional.empty();
            }
            model.refresh(Condition.of(DB_COL_PL_PARAMETER_NR + "=? and L." + COL_PL_PARLISTE_NR + "=?", parameterNr,
                ViewModels.getValueAt(model, row, COL_PL_PARLISTE_NR)));
        }
        return model.getRowCount() == 0 ? Optional.empty() : Optional.of(model);
    }
}
