/*
 * A view model that allows editing a cell only when the superclass allows it and the row's
 * topology number passes isEditableAllowedForTopologie. That number comes from the row's own
 * MO_TOPOLOGIE_NR column if there is one, otherwise from the master model's current row.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * View-Model, dessen Zeilen nur editierbar sind, wenn die Topologie der Messstelle
 * (MO_TOPOLOGIE_NR der Zeile, sonst der Master-Zeile) es erlaubt.
 */
public class GwTopologieControlledModel extends GwEditorViewModel implements MstConstants {
    private static final long serialVersionUID = 1L;

    @ConfigurableConstructor
    public GwTopologieControlledModel(
            @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
        super(viewContext);
    }

    /**
     * Ob Zeilen einer Messstelle mit dieser Topologie (VAL_TOPOLOGIE_*) editiert werden dürfen.
     */
    public boolean isEditableAllowedForTopologie(int topologie) {
        // Here every topology is allowed; this method is the hook a subclass overrides to restrict
        // editing.
        return true;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (!super.isCellEditable(row, column)) {
            return false;
        }
        Number topologie = getTopologie(row);
        // A missing topology permits editing: no column, no master row, or a null cell value.
        return topologie == null || isEditableAllowedForTopologie(topologie.intValue());
    }

    private Number getTopologie(int row) {
        // findColumn returns -1 when the view has no such column, which leads to the master
        // lookup.
        int column = findColumn(COL_MO_MO_TOPOLOGIE_NR);
        if (column >= 0) {
            // The cell is cast to Number, so the column must hold numeric values or null.
            return (Number) getValueAt(row, column);
        }
        ViewModel master = getMasterBaseModel();
        int masterRow = getMasterBaseRow();
        int masterColumn = master == null ? -1 : master.findColumn(COL_MO_MO_TOPOLOGIE_NR);
        // Returns null when there is no master, no matching master column or no master row, which
        // counts as editable.
        return (masterColumn < 0 || masterRow < 0) ? null : (Number) master.getValueAt(masterRow, masterColumn);
    }
}
