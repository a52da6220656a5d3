/*
 * Delegates to an owned ReloadAction that has reopen switched on. Firing this action therefore
 * runs that action's full actionPerformed cycle, with its own state handling, nested inside this
 * one's.
 */
package de.priletia.uis.xfw.gui.action;

import java.awt.event.ActionEvent;

public final class ReopenAction extends StandardAction {
	
	private static final long serialVersionUID = -1511099091607906728L;
	
	private final ReloadAction mReloadAction = new ReloadAction();
	
	public ReopenAction() {
		super("NeuVerbinden");
		mReloadAction.setDoReopen(true);
	}
	
	@Override
	protected void body(ActionEvent e) {
		mReloadAction.actionPerformed(e);
	}
}
