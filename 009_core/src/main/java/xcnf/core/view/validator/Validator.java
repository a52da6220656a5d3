package xcnf.core.view.validator;

import xcnf.core.view.model.ViewModel;

/**
 * Checks a new or changed row before it is saved (XCNF_VIEW.VALIDATOR_TYPE/VALIDATOR_PARAMS).
 */
public interface Validator {

    /** Whether a row may be saved. */
    enum ValidationResult {
        SUCCESS, INVALID
    }

    ValidationResult validate(ViewModel model, int row);

    /** Why the last row was invalid. */
    default String getMessage() {
        return null;
    }
}
