/*
 * Hands the component behind the event, together with the flag true, to AppInstance.closeGUI. All
 * shutdown logic lives there; this action only supplies the caller.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.event.ActionEvent;

public final class BeendenAction extends StandardAction {
	
	private static final long serialVersionUID = 6554545030970735031L;
	
	public BeendenAction() {
		super("BeendenAction");
	}
	
	@Override
	protected void body(ActionEvent e) throws FWException {
		Component comp = Functions.getComponent(e);
		AppInstance.getInstance().closeGUI(true, comp);
	}
}
