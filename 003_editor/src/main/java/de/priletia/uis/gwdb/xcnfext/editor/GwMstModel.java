/*
 * Editor view model that passes the runtime view context to GwEditorViewModel and implements
 * MstConstants, adding no checks, overrides or state of its own.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;

public class GwMstModel extends GwEditorViewModel implements MstConstants {
    private static final long serialVersionUID = 8751013339350854863L;

    @ConfigurableConstructor
    public GwMstModel(
        @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
        super(viewContext);
    }

}
