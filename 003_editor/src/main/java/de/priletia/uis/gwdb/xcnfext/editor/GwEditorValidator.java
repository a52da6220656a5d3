/*
 * Base for the editor's validators, providing the coordinate check. A row passes with both
 * RECHTSWERT and HOCHWERT set or with both LAENGE_GRAD and BREITE_GRAD set. The first pair is
 * range-checked against CRS_DEFAULT only when one of its two values was modified.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.validator.AbstractValidator;
import xcnf.core.view.validator.Validator;

/**
 * Basisklasse für spezialisierte Validatoren im GW-Editor.
 *
 */
public abstract class GwEditorValidator extends AbstractValidator implements MstConstants {
	/**
	 * Validiert, ob Koordinaten-eingabe OK wird mit/ohne meldung.
	 *
	 * @param model in diesem model
	 * @param row auf dieser zeile (ungedreht; model zeile)
	 *
	 * @return INVALID iff falsch
	 */
	protected Validator.ValidationResult validateCoordinates(ViewModel model, int row) {
		final int iX = model.findColumn("RECHTSWERT");
		final int iY = model.findColumn("HOCHWERT");

		if ((iX >= 0) && haveValues(model, row, iX, iY)) {
			// Unmodified coordinates pass without a check. Otherwise the label of each column that
			// fails CRS_DEFAULT is joined, with spaces, into one message.
			if (modifiedValues(model, row, iX, iY)) {
				final StringBuilder sb = new StringBuilder();
				if (!CRS_DEFAULT.checkX((Number) model.getValueAt(row, iX))) {
					sb.append(model.getColumnDesc(iX).getColumnLabel()).append(' ');
				}
				if (!CRS_DEFAULT.checkY((Number) model.getValueAt(row, iY))) {
					sb.append(model.getColumnDesc(iY).getColumnLabel()).append(' ');
				}
				if (sb.length() > 0) {
					setMessage("Koordinaten-Angaben ungültig: " + sb);
					return Validator.ValidationResult.INVALID;
				}
			}

			return Validator.ValidationResult.SUCCESS;
		} else {
			// Reached when RECHTSWERT is missing or either projected value is null. For example,
			// RECHTSWERT set, HOCHWERT null and no LAENGE_GRAD column gives INVALID.
			final int iLaenge = model.findColumn("LAENGE_GRAD");
			final int iBreite = model.findColumn("BREITE_GRAD");

			if ((iLaenge >= 0) && haveValues(model, row, iLaenge, iBreite)) {
				return Validator.ValidationResult.SUCCESS;
			} else if ((iX < 0) && (iLaenge < 0)) {
				return Validator.ValidationResult.SUCCESS;
			}

			setMessage("Koordinaten-Angaben unvollständig.");
			return Validator.ValidationResult.INVALID;
		}
	}

	private static boolean haveValues(ViewModel model, int row, int col1, int col2) {
		return (model.getValueAt(row, col1) != null)
				&& (model.getValueAt(row, col2) != null);
	}

	private static boolean modifiedValues(ViewModel model, int row, int col1, int col2) {
		return model.isModified(row, col1) || model.isModified(row, col2);
	}
}
