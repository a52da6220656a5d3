/*
 * Keeps each parameter from appearing twice in the same parameter list, in a table model that
 * assigns parameters to lists. When a value is written into the parameter column while a component
 * is attached, setValueAt passes it through checkParameterNr first. That method scans every row of
 * the same list and, on a duplicate, shows a deferred message and writes null instead. The column
 * positions are resolved once, on first use, and kept in a ColIndices object.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModels;

/**
 * Modell für Zuordnungen von Parametern zu Parameterlisten.
 */
public final class GwZuordPlParamModel extends GwEditorViewModel implements MWConstants
{
    private static final long serialVersionUID = -2659180197507109942L;

    /**
     * Indizes einiger benötigter Spalten
     */
    private ColIndices mColIndices;

    @ConfigurableConstructor
    public GwZuordPlParamModel(
            @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext)
    {
        super(viewContext);
    }

    /**
     * Builds ColIndices on the first call only, so the first call must come after the model's
     * columns are known. This class never clears the cached indices afterwards.
     */
    private synchronized ColIndices getColIndices()
    {
        if (mColIndices == null)
            mColIndices = new ColIndices();
        return mColIndices;
    }

    /**
     * Spezielle Überprüfung bei Änderung des Parameters.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        Object newValue = value;
        // The duplicate check runs only while a component is attached. Without one, the value is
        // stored unchanged.
        if (getComponent() != null)
        {
            ColIndices colIndices = getColIndices();
            if (columnIndex == colIndices.parameter_nr)
            {
                // The old value has to be read before super.setValueAt overwrites it. Without it,
                // an unchanged value would be reported as a duplicate of itself.
                Object oldValue = getValueAt(rowIndex, columnIndex);
                newValue = checkParameterNr(value, oldValue, rowIndex, columnIndex);
            }
        }
        super.setValueAt(newValue, rowIndex, columnIndex);
    }

    /**
     * Parameter darf nicht mehrfach in einer Liste vorkommen.
     */
    private Object checkParameterNr(Object newVal, Object oldVal, int rowIndex, int columnIndex)
    {
        // Keine Änderung
        if ((newVal == null) || (newVal.equals(oldVal)))
            return newVal;

        ColIndices colIndices = getColIndices();
        Object parlisteID = getValueAt(rowIndex, colIndices.parliste_nr);
        int rowCount = getRowCount();
        // The edited row itself is scanned too. It still holds oldVal, and newVal differs from
        // oldVal, so that row never matches.
        for (int i = 0; i < rowCount; i++)
        {
            // A null list id matches only other rows whose list id is also null.
            if (Objects.equals(parlisteID, getValueAt(i, colIndices.parliste_nr)))
            {
                Object parNr = getValueAt(i, colIndices.parameter_nr);
                if (parNr != null && parNr.equals(newVal))
                {
                    // Parameter schon vorhanden.
                    Object parlisteName = ViewModels.getValueAt(this, i, COL_PL_PARLISTE_NAME);
                    // The list name comes from the matching row's NAME column. Returning null
                    // clears the cell; the old value is not kept.
                    showMessageLater("Der Parameter ist bereits in der Liste \"" + parlisteName + "\" enthalten.");
                    return null;
                }
            }
        }
        return newVal;
    }

    /**
     * Struct: Nummern der benötigten Tabellenspalten.
     */
    private class ColIndices
    {
        /**
         * Parameter-Kennung
         */
        public final int parameter_nr;
        /**
         * Listen-Kennung
         */
        public final int parliste_nr;

        /**
         * Permanentes Caching der benötigten Spaltennummern
         */
        public ColIndices()
        {
            // If a column is missing, findColumn gives a negative index. A negative parameter_nr
            // then never equals a real columnIndex, so setValueAt skips the check.
            parameter_nr = findColumn(COL_PL_PARAMETER_NR);
            parliste_nr = findColumn(COL_PL_PARLISTE_NR);
        }
    }
}
