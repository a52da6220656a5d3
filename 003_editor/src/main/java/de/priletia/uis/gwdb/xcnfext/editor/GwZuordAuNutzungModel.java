package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.io.IOException;
import java.util.Optional;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * Modell für Nutzungs-Tabelle mit spezieller Sonderbehandlung für Auschlussnummer.
 */
public class GwZuordAuNutzungModel extends GwEditorViewModel
{
    private static final long serialVersionUID = -2659180197507109942L;

    /**
     * Cache für die Aufschluss-ID im Master-Fall
     */
    private Optional<Object> mAufschlussIDCache;

    @ConfigurableConstructor
    public GwZuordAuNutzungModel(
            @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext)
    {
        super(viewContext);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        super.setValueAt(value, rowIndex, columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return super.isCellEditable(rowIndex, columnIndex);
    }

    /**
     * Caches löschen.
     */
    @Override
    protected void handleModelLoaded()
    {
        super.handleModelLoaded();
        // null means not yet determined, while Optional.empty() means determined with no result.
        // Resetting to null makes the next access look the ID up again for the newly loaded data.
        mAufschlussIDCache = null;
    }

    @Override
    public boolean canInsert(boolean accessControl)
    {
        // Bei Master-Detail-Konstellation ist "zum Master gehörig" Bedingung.
        if (!super.canInsert(accessControl))
            return false;

        // Zuordnungen zu einem aktuell bearbeitbaren Aufschluss möglich?
        return getAufschlussIDFromCache() != null;
    }

    /*
     * Wenn Insert Aufschlussnr. setzen wg. Master/Detail-Konstellation und
     * fehlender Joins.
     */
    @Override
    protected void initRow(int rowIndex, int linkRowIndex)
    {
        super.initRow(rowIndex, linkRowIndex);
        int columnIndex = findColumn("AU_NR");
        Object auID = getValueAt(rowIndex, columnIndex);
        if (auID == null)
        {
            // Writes null when no ID can be determined; canInsert refuses inserting in that case.
            setValueAt(getAufschlussIDFromCache(), rowIndex, columnIndex);
        }
    }

    /**
     * Aus Cache holen oder ggf. retrievieren und cachen
     */
    private Object getAufschlussIDFromCache()
    {
        if (mAufschlussIDCache == null)
        {
            // Wrapping in Optional keeps a missing ID cached too, so the lookup with its possible
            // detail refresh runs at most once per load.
            mAufschlussIDCache = Optional.ofNullable(getAufschlussID());
        }
        return mAufschlussIDCache.orElse(null);
    }

    /**
     * Ermittelt die AU_NR des Aufschlussobjektes, dem die Nutzung zugeordnet
     * werden soll. Also die AU_NR des Multiwerts-Objektes. Dieser kann sich
     * selbst auf einen Master beziehen.
     */
    private Object getAufschlussID()
    {
        // Wenn ein Master-Objekt existiert muss eines selektiert sein.
        int[] masterRowIndizes = ViewModels.retrieveMasterSelection(this);
        if (masterRowIndizes.length == 0)
            return null;

        // Direkt?
        ViewModel master = getMasterBaseModel();
        // With several selected master rows only the AU_NR of the first one is used.
        int columnIndex = master.findColumn("AU_NR");
        if (columnIndex >= 0)
        {
            return master.getValueAt(masterRowIndizes[0], columnIndex);
        }
        else
        {
            // Bezug mit 1 Messstelle.
            columnIndex = master.findColumn("MO_NR");

            // The selection is not empty here, so this path requires exactly one selected master
            // row.
            if ((columnIndex >= 0) && (masterRowIndizes.length <= 1))
            {
                // 1 Detail-MW-Objekt bestimmen
                ViewPanel masterPanel = master.getViewPanel();
                ViewPanel detailPanel = ((masterPanel == null) ? null : masterPanel
                        .getDetailPanel("GW_AU"));
                // Achtung hartcodiert: Detail mit MO_NR-Bezug der auch was (selbst) anzeigt.

                if ((detailPanel != null) && (!detailPanel.isModified()))
                {
                    // The detail is reloaded for the master row below, replacing its content,
                    // which is why a modified detail panel is skipped.
                    ViewModel detailModel = detailPanel.getViewModel();
                    columnIndex = detailModel.findColumn("AU_NR");
                    detailModel.setMasterRows();

                    // 1 Joins-Objekt selektieren
                    try
                    {
                        detailModel.refresh();
                    }
                    catch (IOException exc)
                    {
                        // A failed reload yields no ID, which in turn blocks inserting.
                        return null;
                    }
                    // Only a single detail row gives an unambiguous ID; zero or several rows yield
                    // null.
                    if ((columnIndex >= 0) && (detailModel.getRowCount() == 1))
                    {
                        return detailModel.getValueAt(0, columnIndex);
                    }
                }
            }
        }

        return null;
    }
}
