/*
 * Shows the singleton ExtOZBrowserInternalFrame through showInternal. The event itself is ignored,
 * so every trigger reaches the same frame instance whatever its source component is.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.service.objektzuordnung.ExtOZBrowserInternalFrame;

import java.awt.event.ActionEvent;

public final class ShowOZBrowserAction extends StandardAction {
	
	private static final long serialVersionUID = -3557076006247842575L;
	
	public ShowOZBrowserAction() {
		super("ShowOZBrowserAction");
	}
	
	@Override
	protected void body(ActionEvent e) throws FWException {
		ExtOZBrowserInternalFrame.getInstance().showInternal();
	}
}
