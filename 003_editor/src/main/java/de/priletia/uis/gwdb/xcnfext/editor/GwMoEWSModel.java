/*
 * Editor view model with no behaviour of its own; it passes the runtime view context to
 * GwEditorViewModel and inherits its load hook, component lookup and deferred warnings.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;

public class GwMoEWSModel extends GwEditorViewModel {
    private static final long serialVersionUID = 1L;

    @ConfigurableConstructor
    public GwMoEWSModel(
            @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
        super(viewContext);
    }
}
