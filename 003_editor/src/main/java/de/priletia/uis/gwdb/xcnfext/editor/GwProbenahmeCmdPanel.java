/*
 * A command panel for the Probenahme view that takes all of its behaviour from
 * GwEditorBaseViewCmdPanel; it only passes the view panel on.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.view.panel.ViewPanel;

/**
 * CMD-Panel der Probenahmen (GW_PROBENAHME) im GW-Editor: der 'SAVE'-button.
 */
public class GwProbenahmeCmdPanel extends GwEditorBaseViewCmdPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Marks this constructor for configuration-driven creation, which injects the owning ViewPanel
	 * as the runtime context.
	 */
	@ConfigurableConstructor
	public GwProbenahmeCmdPanel(
		@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)
			ViewPanel vPanel) {
		super(vPanel);
	}
}
