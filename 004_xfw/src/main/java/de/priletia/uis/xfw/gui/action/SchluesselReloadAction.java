/*
 * Flushes the keys held by the SchluesselVerwalter singleton. This is only the key step of
 * ReloadAction, without clearing the authorization cache, reconnecting or a progress activity.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.schluessel.SchluesselVerwalter;

import java.awt.event.ActionEvent;

public final class SchluesselReloadAction extends StandardAction {
	
	private static final long serialVersionUID = -6059287143258659641L;
	
	public SchluesselReloadAction() {
		super("Aktualisieren");
	}
	
	@Override
	protected void body(ActionEvent e) throws FWException {
		SchluesselVerwalter.getInstance().flushKeys();
	}
}
