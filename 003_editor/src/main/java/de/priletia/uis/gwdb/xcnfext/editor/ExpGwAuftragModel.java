/*
 * Auftrag view model whose getValueAt hides MO_NR and ANLASS_IN by returning null for them.
 * MO_NR_AUS and ANLASS_AUS show the stored MO_NR and ANLASS_IN values whenever their own value is
 * null. The four column indices are looked up once, on the first read, and then cached.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;

/**
 * Spezialisiertes Model für Aufträge.
 * 1. MO_NR und ANLASS_IN liefern immer null.
 * 2. Leere MO_NR_AUS bzw. ANLASS_AUS => Wert aus MO_NR bzw. ANLASS_IN.
 *
 */
public class ExpGwAuftragModel extends GwEditorViewModel implements MWConstants {
	private static final long serialVersionUID = 1L;

	/**
	 * Resolves the four column positions by name once, when getColIndices first runs.
	 */
	private class ColIndices {
		public final int moNrEin;
		public final int moNrAus;
		public final int anlassEin;
		public final int anlassAus;
		public ColIndices() {
			moNrEin = findColumn("MO_NR");
			moNrAus = findColumn("MO_NR_AUS");
			anlassEin = findColumn("ANLASS_IN");
			anlassAus = findColumn("ANLASS_AUS");
		}
	}
	private ColIndices mColIndices;

	/**
     * Creates an instance of a view-model.
     *
     * @param vCtx the view-context ordering this model.
     */
	@ConfigurableConstructor
	public ExpGwAuftragModel(
		@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)
			ViewContext vCtx) {
		super(vCtx);
	}

	/**
	 * Synchronized so that several first reads at the same time create and store a single
	 * ColIndices.
	 */
	private synchronized ColIndices getColIndices() {
		if (mColIndices == null) {
			mColIndices = new ColIndices();
		}
		return mColIndices;
	}

	@Override
	public Object getValueAt(int row, int column) {
		ColIndices ci = getColIndices();
		if ((column == ci.moNrEin) || (column == ci.anlassEin)) {
			return null;
		}
		if (column == ci.moNrAus) {
			// Falls back to the raw MO_NR through super, because this class's own getValueAt hides
			// it. For example, MO_NR_AUS null and MO_NR "A1" returns "A1".
			Object moEin = super.getValueAt(row, ci.moNrAus);
			if (moEin == null) {
				moEin = super.getValueAt(row, ci.moNrEin);
			}
			return moEin;
		}
		if (column == ci.anlassAus) {
			Object anEin = super.getValueAt(row, ci.anlassAus);
			if (anEin == null) {
				anEin = super.getValueAt(row, ci.anlassEin);
			}
			return anEin;
		}
		return super.getValueAt(row, column);
	}
}
