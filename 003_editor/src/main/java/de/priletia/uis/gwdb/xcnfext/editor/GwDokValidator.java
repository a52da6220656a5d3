package de.priletia.uis.gwdb.xcnfext.editor;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.validator.Validator;

/**
 * Validiert Dokumentnamen auf ungültige Zeichen.
 *
 */
public class GwDokValidator extends GwEditorValidator implements DokConstants {
	public Validator.ValidationResult validate(ViewModel model, int row) {
		return validateDocument(model, row);
	}

	private Validator.ValidationResult validateDocument(ViewModel model, int row) {
		final int col = model.findColumn("LANGNAME");
		// Only edited names are checked, so an unchanged stored name passes even with forbidden
		// characters. A view without LANGNAME always passes.
		if ((col >= 0) && model.isModified(row, col)) {
			final String value = (String) model.getValueAt(row, col);
			if ((value != null) && containsForbiddenChars(value)) {
				setMessage("Dokumentname \"" + value
						+ "\" enthält eines dieser ungültigen Zeichen: \\/:*?\"<>|,%&#`\u00b4+");
				return Validator.ValidationResult.INVALID;
			}
		}
		return Validator.ValidationResult.SUCCESS;
	}

    /**
     * Checks whether the name contains characters not allowed in document names.
     *
     * @param input name to check
     * @return true iff a forbidden character is found
     */
	private static boolean containsForbiddenChars(String input) {
		final int inLen = input.length();

		for (int ux = 0; ux < inLen; ++ux) {
			final char cx = input.charAt(ux);
			// Same character list as GwDokCmdPanel.stripForbiddenChars and the message above;
			// change all three together.
			if ("\\/:*?\"<>|,%&#`\u00b4+".indexOf(cx) >= 0) {
				return true;
			}
		}
		return false;
	}
}
