/*
 * Row model for measured quantities, where MESSWERT is required unless a hint or an influence
 * marks the row as having no measured value. When checks are on and a component exists, setValueAt
 * rounds MESSWERT and checks its sign. It then re-validates the stored value whenever the
 * dimension, hint or influence columns change. Free TEXT is open only for two fixed parameter
 * numbers. Column positions are looked up by name once and cached.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.fw.util.FWDouble;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

public class GwMesswertMengeModel extends GwEditorViewModel implements MWConstants {
    private static final long serialVersionUID = 1L;

    /**
     * Built lazily in getColIndices; both without-measured-value flags are read through the
     * getValueAt override.
     */
    private class ColIndices {
        public final int messwert = findColumn("MESSWERT");
        public final int text = findColumn("TEXT");
        public final int parameter_nr = findColumn("PARAMETER_NR");
        public final int dimension_nr = findColumn("DIMENSION_NR");
        public final int anz_nachkommastellen = findColumn("ANZ_NACHKOMMASTELLEN");
        public final int standard_dimension_nr = findColumn("STANDARD_DIMENSION_NR");

        public final int erlaubt_negativ = findColumn("ERLAUBT_NEGATIV");

        public final int hinweis_nr = findColumn("HINWEIS_NR");
        public final int beeinflussung_nr = findColumn("BEEINFLUSSUNG_NR");

        public final int hinweis_ohne_messwert = findColumn("HINWEIS_OHNE_MESSWERT");
        public final int beeinflussung_ohne_messwert = findColumn("BEEINFLUSSUNG_OHNE_MESSWERT");


    }

    private ColIndices mColIndices;

    /**
     * When false, setValueAt stores values unchanged; enableChecks sets it.
     */
    private boolean mCheck = true;


    @ConfigurableConstructor
    public GwMesswertMengeModel(
        @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
        super(viewContext);
    }

    /**
     * Synchronized so concurrent first calls cannot build two index sets.
     */
    private synchronized ColIndices getColIndices() {
        if (mColIndices == null) {
            mColIndices = new ColIndices();
        }
        return mColIndices;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (!super.isCellEditable(rowIndex, columnIndex)) {
            return false;
        }
        ColIndices colIndices = getColIndices();
        // MESSWERT needs a parameter and is otherwise open exactly when isNotNull requires it.
        if (columnIndex == colIndices.messwert) {
            if (getValueAt(rowIndex, colIndices.parameter_nr) == null) {
                return false;
            }
            return isNotNull(rowIndex, columnIndex);
        }
        if (columnIndex == colIndices.text) {
            // free text only for parameters 557 and 349
            Number parNr = (Number) getValueAt(rowIndex, colIndices.parameter_nr);
            // The comparison uses intValue, so any Number type holding 557 or 349 matches; a
            // non-Number parameter value throws ClassCastException.
            return (parNr != null)
                && (parNr.intValue() == 557
                || parNr.intValue() == 349);
        }
        return true;
    }

    @Override
    public void enableChecks(boolean enabled) {
        super.enableChecks(enabled);
        mCheck = enabled;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ColIndices colIndices = getColIndices();
        // A flag reads as FALSE while its hint or influence number is empty. For example,
        // HINWEIS_NR null makes HINWEIS_OHNE_MESSWERT FALSE even if TRUE is stored.
        if (columnIndex == colIndices.hinweis_ohne_messwert) {
            if (super.getValueAt(rowIndex, colIndices.hinweis_nr) == null)
                return Boolean.FALSE;
        }
        if (columnIndex == colIndices.beeinflussung_ohne_messwert) {
            if (super.getValueAt(rowIndex, colIndices.beeinflussung_nr) == null)
                return Boolean.FALSE;
        }
        return super.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // With checks disabled or no component to show dialogs on, the value is stored as given.
        if (!mCheck || getComponent() == null) {
            super.setValueAt(value, rowIndex, columnIndex);
            return;
        }
        Object newValue = value;
        ColIndices colIndices = getColIndices();
        if (columnIndex == colIndices.messwert)
            newValue = checkMesswert(value, rowIndex);
        super.setValueAt(newValue, rowIndex, columnIndex);
        // These columns decide whether MESSWERT is required and how it is rounded. For example,
        // filling HINWEIS_NR makes a stored TRUE in HINWEIS_OHNE_MESSWERT visible, isNotNull turns
        // false, and MESSWERT is cleared.
        if (columnIndex == colIndices.dimension_nr
            || columnIndex == colIndices.beeinflussung_ohne_messwert
            || columnIndex == colIndices.hinweis_ohne_messwert
            || columnIndex == colIndices.hinweis_nr
            || columnIndex == colIndices.beeinflussung_nr) {
            Object mw = getValueAt(rowIndex, colIndices.messwert);
            // super.setValueAt bypasses this override, so the re-check does not recurse.
            super.setValueAt(checkMesswert(mw, rowIndex), rowIndex, colIndices.messwert);
            // Tells the view to redraw MESSWERT, whose value or editability may have changed.
            fireTableCellUpdated(rowIndex, colIndices.messwert);
        }
    }

    /**
     * New rows are allowed only while the master model has no unsaved changes; without a master
     * the base result stands.
     */
    @Override
    public boolean canInsert(boolean accessControl) {
        if (super.canInsert(accessControl)) {
            ViewModel master = getMasterBaseModel();
            if (master != null) {
                return !master.isModified();
            }
            return true;
        }
        return false;
    }

    /**
     * Null and values not required for the row return null; otherwise the value is rounded with
     * ANZ_NACHKOMMASTELLEN when no standard dimension is set or it matches. Zero is accepted and
     * only negatives are checked, where a null ERLAUBT_NEGATIV counts as not allowed.
     */
    public Object checkMesswert(Object value, int row) {
        if (value == null)
            return null;
        ColIndices colIndices = getColIndices();
        if (!isNotNull(row, colIndices.messwert)) {
            return null;
        }
        double ret = ((Number) value).doubleValue();
        Integer anzNachkomma = (Integer) getValueAt(row, colIndices.anz_nachkommastellen);
        if (anzNachkomma != null) {
            Object std_dim_nr = getValueAt(row, colIndices.standard_dimension_nr);
            if (std_dim_nr == null || std_dim_nr.equals(getValueAt(row, colIndices.dimension_nr)))
                ret = FWDouble.round(ret, anzNachkomma.intValue());
        }
        if (ret < 0.0D) {
            Boolean erlaubtNegativ = (Boolean) getValueAt(row, colIndices.erlaubt_negativ);
            if (erlaubtNegativ == null || !erlaubtNegativ.booleanValue()) {
                showMessageLater("Für diesen Parameter sind keine negativen Werte erlaubt.");
                return null;
            }
        }
        return Double.valueOf(ret);
    }

    @Override
    public boolean isNotNull(int row, int column) {
        ColIndices colIndices = getColIndices();
        // A row without a parameter requires nothing, including the columns handled by the base
        // rule.
        if (getValueAt(row, colIndices.parameter_nr) == null) {
            return false;
        }
        if (column == colIndices.messwert) {
            // Either without-measured-value flag alone makes MESSWERT optional.
            Boolean ohneMW = (Boolean) getValueAt(row, colIndices.hinweis_ohne_messwert);
            if (ohneMW != null && ohneMW.booleanValue())
                return false;
            ohneMW = (Boolean) getValueAt(row, colIndices.beeinflussung_ohne_messwert);
            if (ohneMW != null && ohneMW.booleanValue())
                return false;
            return true;
        }
        return super.isNotNull(row, column);
    }
}
