package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;

/**
 * View-Model ohne eigene Erweiterungen.
 *
 */
public class GwEWSModel extends GwEditorViewModel {
	private static final long serialVersionUID = 1L;

	/**
     * Creates an instance of a view-model.
     *
     * @param vCtx the view-context ordering this model.
     */
	@ConfigurableConstructor
	public GwEWSModel(
		@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)
			ViewContext vCtx) {
		// Passes the runtime context through unchanged. All behaviour comes from
		// GwEditorViewModel.
		super(vCtx);
	}
}
