/*
 * Row model for measured values, where editing rules depend on flag columns in the same row:
 * qualitative, measurement temperature required, zero or negative allowed, and without measured
 * value. isCellEditable and isNotNull together decide whether MESSWERT or TEXT may be entered.
 * When checks are on and a component exists, setValueAt rounds and validates MESSWERT and rejects
 * a parameter already used for the same analysis. It also copies defaults from the selected
 * parameter list into the row and re-validates MESSWERT after the columns it depends on change.
 * Column positions are looked up by name once and cached.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.fw.util.FWDouble;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.io.IOException;
import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class GwGueteMesswertModel extends GwEditorViewModel implements MWConstants {
    private static final long serialVersionUID = 1L;

    /**
     * The field initializers resolve every column position by name when an instance is created,
     * which happens lazily in getColIndices on first use, not when the model is constructed.
     */
    private class ColIndices {
        public final int messwert = findColumn("MESSWERT");
        public final int messbed_1 = findColumn("MESSBED_1");
        public final int text = findColumn("TEXT");
        public final int analysen_id = findColumn("ANALYSEN_ID");
        public final int parameter_nr = findColumn("PARAMETER_NR");
        public final int dimension_nr = findColumn("DIMENSION_NR");
        public final int anz_nachkommastellen = findColumn("ANZ_NACHKOMMASTELLEN");
        public final int standard_dimension_nr = findColumn("STANDARD_DIMENSION_NR");
        public final int messtemp_erforderlich = findColumn("MESSTEMP_ERFORDERLICH");
        public final int qualitativ = findColumn("QUALITATIV");
        public final int erlaubt_0 = findColumn("ERLAUBT_0");
        public final int erlaubt_negativ = findColumn("ERLAUBT_NEGATIV");

        /**
         * Read through the getValueAt override, so it reports FALSE whenever MESSBED_1 is empty.
         */
        public final int ohne_messwert = findColumn("OHNE_MESSWERT");
    }

    private ColIndices mColIndices;
    /**
     * When false, setValueAt stores values unchanged; enableChecks sets it.
     */
    private boolean mCheck = true;

    @ConfigurableConstructor
    public GwGueteMesswertModel(
            @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
        super(viewContext);
    }

    private final GwParameterlisteSupport mParameterlisteSupport = new GwParameterlisteSupport();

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
        // The parameter stays editable only while MESSWERT, TEXT and MESSBED_1 are all empty;
        // filling any of them locks it.
        if (columnIndex == colIndices.parameter_nr) {
            if (getValueAt(rowIndex, colIndices.messwert) != null)
                return false;
            if (getValueAt(rowIndex, colIndices.text) != null)
                return false;
            if (getValueAt(rowIndex, colIndices.messbed_1) != null)
                return false;
            return true;
        }
        // MESSWERT needs a parameter and is closed for qualitative parameters; otherwise isNotNull
        // decides, which also closes it when OHNE_MESSWERT is set.
        if (columnIndex == colIndices.messwert) {
            if (getValueAt(rowIndex, colIndices.parameter_nr) == null)
                return false;
            Boolean isQual = (Boolean) getValueAt(rowIndex, colIndices.qualitativ);
            if (isQual != null && isQual.booleanValue())
                return false;
            return isNotNull(rowIndex, columnIndex);
        }
        // TEXT opens only for qualitative or temperature-required parameters; with both flags null
        // or false it stays closed.
        if (columnIndex == colIndices.text) {
            if (getValueAt(rowIndex, colIndices.parameter_nr) == null)
                return false;
            Boolean isQual = (Boolean) getValueAt(rowIndex, colIndices.qualitativ);
            if (isQual != null && isQual.booleanValue())
                return true;
            Boolean needsTemp = (Boolean) getValueAt(rowIndex, colIndices.messtemp_erforderlich);
            if (needsTemp != null && needsTemp.booleanValue())
                return true;
            return false;
        }
        if (columnIndex == colIndices.messbed_1 || columnIndex == colIndices.dimension_nr) {
            return (getValueAt(rowIndex, colIndices.parameter_nr) != null);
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
        // A stored TRUE with an empty MESSBED_1 still reads as FALSE, so MESSWERT remains required
        // in isNotNull and checkMesswert.
        if (columnIndex == colIndices.ohne_messwert) {
            if (super.getValueAt(rowIndex, colIndices.messbed_1) == null)
                return Boolean.FALSE;
        }
        return super.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // With checks disabled or no component to show dialogs on, the value is stored as given
        // and no dependent column is touched.
        if (!mCheck || getComponent() == null) {
            super.setValueAt(value, rowIndex, columnIndex);
            return;
        }
        // Read before storing so a change of parameter can be detected afterwards.
        Object oldValue = getValueAt(rowIndex, columnIndex);
        Object newValue = value;
        ColIndices colIndices = getColIndices();
        if (columnIndex == colIndices.messwert)
            newValue = checkMesswert(value, rowIndex);
        else if (columnIndex == colIndices.parameter_nr) {
            newValue = checkParameter(value, oldValue, rowIndex, columnIndex);
        }
        // newValue is null here when a check rejected the input, so the cell is cleared.
        super.setValueAt(newValue, rowIndex, columnIndex);
        if (columnIndex == colIndices.parameter_nr) {
            // Defaults are copied only for a parameter that is non-null and actually changed.
            if (newValue != null && !newValue.equals(oldValue)) {
                try {
                    ViewModel paramListeModel = this.mParameterlisteSupport.loadParameterFromSelectedParameterliste(getComponent(), newValue).orElse(null);
                    // Only the first row of the loaded parameter list is used; setValueFrom skips
                    // null sources, so existing entries are kept.
                    if (paramListeModel != null && paramListeModel.getRowCount() > 0) {
                        setValueFrom(paramListeModel, 0, "VERFAHREN_NR", rowIndex, "VERFAHREN_NR");
                        setValueFrom(paramListeModel, 0, "VORBEH_NR_1", rowIndex, "VORBEH_NR_1");
                        setValueFrom(paramListeModel, 0, "VORBEH_NR_2", rowIndex, "VORBEH_NR_2");
                        setValueFrom(paramListeModel, 0, "DIMENSION_NR", rowIndex, "DIMENSION_NR");
                    }
                } catch (IOException e) {
                    // nop
                }
            }
        } else if (columnIndex == colIndices.dimension_nr || columnIndex == colIndices.ohne_messwert || columnIndex == colIndices.messbed_1) {
            // Dimension, OHNE_MESSWERT and MESSBED_1 govern rounding and whether a value is
            // allowed, so the stored MESSWERT is checked again. For example, setting OHNE_MESSWERT
            // to TRUE while MESSBED_1 is filled makes isNotNull false and clears MESSWERT.
            Object mw = getValueAt(rowIndex, colIndices.messwert);
            // super.setValueAt bypasses this override, so re-storing MESSWERT does not run these
            // steps again.
            super.setValueAt(checkMesswert(mw, rowIndex), rowIndex, colIndices.messwert);
        }
        // MESSWERT and TEXT editability depends on MESSBED_1 and the parameter, so the view is
        // told to redraw both cells.
        if (columnIndex == colIndices.messbed_1 || (columnIndex == colIndices.parameter_nr && !Objects.equals(oldValue, newValue))) {
            fireTableCellUpdated(rowIndex, colIndices.messwert);
            fireTableCellUpdated(rowIndex, colIndices.text);
        }
    }

    /**
     * Copies one value between models by column name; a null source value leaves the target cell
     * unchanged.
     */
    private void setValueFrom(ViewModel srcModel, int srcRowIndex, String srcColumnName, int rowIndex,
            String columnName) {
        Object value = ViewModels.getValueAtQuietly(srcModel, srcRowIndex, srcColumnName);
        if (value != null) {
            ViewModels.setValueAtQuietly(this, value, rowIndex, columnName);
        }
    }

    /**
     * Returns the value unchanged when it is null or equal to the old one, and null when it is
     * rejected. Rows sharing this row's ANALYSEN_ID are scanned, and this row cannot match because
     * it still holds oldVal. For example, if analysis 7 already has parameters 10 and 12, entering
     * 12 on another row of analysis 7 shows a warning and stores null.
     */
    private Object checkParameter(Object newVal, Object oldVal, int rowIndex, int columnIndex) {
        if (newVal == null || newVal.equals(oldVal))
            return newVal;
        ColIndices colIndices = getColIndices();
        Object analyseID = getValueAt(rowIndex, colIndices.analysen_id);
        // Without an analysis ID no parameter is accepted.
        if (analyseID == null)
            return null;
        int rowCount = getRowCount();
        for (int r = 0; r < rowCount; r++) {
            if (analyseID.equals(getValueAt(r, colIndices.analysen_id))) {
                Object parNr = getValueAt(r, colIndices.parameter_nr);
                if (parNr != null && parNr.equals(newVal)) {
                    showMessageLater("Der Parameter ist bereits in der Probenahme enthalten.");
                    return null;
                }
            }
        }
        return newVal;
    }

    /**
     * Null passes through, and null is also returned when MESSWERT is not required for the row.
     * Otherwise the value is rounded with ANZ_NACHKOMMASTELLEN only when there is no standard
     * dimension or the row's dimension equals it. After that come the zero and sign checks; a
     * rejected value becomes null after a warning.
     */
    private Object checkMesswert(Object value, int row) {
        if (value == null)
            return null;
        ColIndices colIndices = getColIndices();
        if (!isNotNull(row, colIndices.messwert)) {
            return null;
        }
        // The value must be a Number, else a ClassCastException is thrown.
        double ret = ((Number) value).doubleValue();
        Integer anzNachkomma = (Integer) getValueAt(row, colIndices.anz_nachkommastellen);
        if (anzNachkomma != null) {
            Object std_dim_nr = getValueAt(row, colIndices.standard_dimension_nr);
            if (std_dim_nr == null || std_dim_nr.equals(getValueAt(row, colIndices.dimension_nr)))
                ret = FWDouble.round(ret, anzNachkomma.intValue());
        }
        // The test runs on the rounded value; a null ERLAUBT_0 counts as not allowed.
        if (ret == 0.0D) {
            Boolean erlaubt0 = (Boolean) getValueAt(row, colIndices.erlaubt_0);
            if (erlaubt0 == null || !erlaubt0.booleanValue()) {
                showMessageLater("Für diesen Parameter sind keine 0-Werte erlaubt.");
                return null;
            }
        }
        // For example, -2 with ERLAUBT_NEGATIV null shows a warning and returns null.
        if (ret < 0.0D) {
            Boolean erlaubtNeg = (Boolean) getValueAt(row, colIndices.erlaubt_negativ);
            if (erlaubtNeg == null || !erlaubtNeg.booleanValue()) {
                showMessageLater("Für diesen Parameter sind keine negativen Werte erlaubt.");
                return null;
            }
        }
        return Double.valueOf(ret);
    }

    /**
     * MESSWERT is required unless the row is qualitative or without measured value. TEXT is not
     * required when OHNE_MESSWERT is set, is required when qualitative or temperature is required,
     * and otherwise follows the base rule.
     */
    @Override
    public boolean isNotNull(int row, int columnIndex) {
        ColIndices colIndices = getColIndices();
        if (columnIndex == colIndices.messwert) {
            Boolean isQual = (Boolean) getValueAt(row, colIndices.qualitativ);
            if (isQual != null && isQual.booleanValue())
                return false;
            Boolean ohneMW = (Boolean) getValueAt(row, colIndices.ohne_messwert);
            if (ohneMW != null && ohneMW.booleanValue())
                return false;
            return true;
        }
        if (columnIndex == colIndices.text) {
            Boolean ohneMW = (Boolean) getValueAt(row, colIndices.ohne_messwert);
            if (ohneMW != null && ohneMW.booleanValue())
                return false;
            Boolean isQual = (Boolean) getValueAt(row, colIndices.qualitativ);
            if (isQual != null && isQual.booleanValue())
                return true;
            Boolean needsTemp = (Boolean) getValueAt(row, colIndices.messtemp_erforderlich);
            if (needsTemp != null && needsTemp.booleanValue())
                return true;
            return super.isNotNull(row, columnIndex);
        }
        return super.isNotNull(row, columnIndex);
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
}
