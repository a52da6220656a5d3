/*
 * Forwards the unchanged event to ShowBsAction.showBs, so that method receives the original source
 * and modifiers. This class adds only its name and StandardAction's lifecycle.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.action.bs.ShowBsAction;

import java.awt.event.ActionEvent;

public final class SearchAction extends StandardAction {
	
	private static final long serialVersionUID = -8386434757190576651L;
	
	public SearchAction() {
		super("SearchAction");
	}
	
	@Override
	protected void body(ActionEvent e) throws FWException {
		ShowBsAction.showBs(e);
	}
}
