/*
 * Asks the shared BdoActionExecuter to run alleSchliessen for the component that fired the event.
 * A PropertyVetoException raised on the way is swallowed, so a veto ends the action quietly
 * instead of reaching StandardAction's error handling.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.bdo.BdoActionExecuter;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

public final class AlleSchliessenAction extends StandardAction {
	
	private static final long serialVersionUID = -148424048338784646L;
	
	public AlleSchliessenAction() {
		super("AlleSchliessenAction");
	}
	
	@Override
	protected void body(ActionEvent e) throws FWException {
		try {
			BdoActionExecuter.getInstance().alleSchliessen(Functions.getComponent(e));
		} catch (PropertyVetoException ex) {
			// Veto wird ignoriert
		}
	}
}
