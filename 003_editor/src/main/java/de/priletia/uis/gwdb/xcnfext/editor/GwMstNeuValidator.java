/*
 * Validates a row only through the inherited coordinate validation and passes its result on
 * unchanged.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.validator.Validator;

public class GwMstNeuValidator extends GwEditorValidator {
    @Override
    public Validator.ValidationResult validate(ViewModel model, int row) {
        return validateCoordinates(model, row);
    }
}
