/*
 * Validates each row only on its coordinates, using the shared check in GwEditorValidator.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.validator.Validator;

/**
 * Validator, prüft die Koordinaten.
 *
 */
public class GwEWSValidator extends GwEditorValidator {
	public Validator.ValidationResult validate(ViewModel model, int row) {
		return validateCoordinates(model, row);
	}
}
