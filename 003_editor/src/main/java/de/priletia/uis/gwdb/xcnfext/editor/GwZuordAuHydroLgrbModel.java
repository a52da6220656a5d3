package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Modell für Liste der LGRB-Dateien, deren Daten einem Aufschluss zugeordnet sind.<br/>
 * <p>
 * Editieren ist nur zulässig, solange kein Import-Datum gesetzt ist.
 * </p>
 */
public class GwZuordAuHydroLgrbModel extends GwEditorViewModel
{
    private static final long serialVersionUID = -2659180197507109942L;

    /**
     * -1 means not looked up yet. If the column is missing, the value stays -1, so the lookup
     * repeats on every check and every row stays read-only.
     */
    private int colUebernahmeDatum = -1;

    @ConfigurableConstructor
    public GwZuordAuHydroLgrbModel(
            @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext)
    {
        super(viewContext);
    }

    /*
     * Einfügen nur, wenn bei keinem selektierten Master ein Importdatum gesetzt ist.
     */
    @Override
    public boolean canInsert(boolean accessControl)
    {
        if (!super.canInsert(accessControl))
            return false;

        ViewModel master = getMasterBaseModel();
        if (master != null)
        {
            // Without this column on the master the import state cannot be checked, so inserting
            // is refused.
            int masterCol = master.findColumn("LGRB_UEBERNAHME_DATUM");
            if (masterCol < 0)
                return false;
            // Inserting needs at least one selected master row, and every selected row must still
            // have an empty import date. Without any master only the superclass rule applies.
            int[] masterRows = ViewModels.retrieveMasterSelection(this);
            if (masterRows.length == 0)
                return false;
            for (int row : masterRows)
            {
                if (master.getValue(row, masterCol) != null)
                    return false;
            }
        }
        return true;
    }

    /*
     * canDelete auf ausgewähltes Objekt prüfen
     */
    @Override
    public boolean canDelete(int rowIndex)
    {
        if (!super.canDelete(rowIndex))
            return false;
        return checkModifiable(rowIndex);
    }

    /*
     * Wenn Importdatum gesetzt, nicht editierbar
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        if (!super.isCellEditable(rowIndex, columnIndex))
            return false;
        return checkModifiable(rowIndex);
    }

    /*
     * Wenn Importdatum gesetzt, nicht editierbar
     */
    private boolean checkModifiable(int rowIndex)
    {
        if (colUebernahmeDatum < 0)
            colUebernahmeDatum = findColumn("LGRB_UEBERNAHME_DATUM");

        // A missing column makes the row unmodifiable, the same as a set import date.
        return colUebernahmeDatum >= 0 && null == getValue(rowIndex, colUebernahmeDatum);
    }

}
