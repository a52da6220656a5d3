/*
 * Asks the windows-list manager held by the InternalFrameManager singleton to arrange its windows.
 * When no manager is set, the action does nothing instead of failing.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.xfw.gui.window.InternalFrameManager;
import de.priletia.uis.xfw.gui.window.WindowsListManager;

import java.awt.event.ActionEvent;

public final class ArrangeWindowsAction extends StandardAction {
	
	private static final long serialVersionUID = 7698203986273564433L;
	
	public ArrangeWindowsAction() {
		super("Anordnen");
	}
	
	@Override
	protected void body(ActionEvent e) {
		WindowsListManager manager = InternalFrameManager.getInstance().getWindowsListManager();
		if (manager != null) {
			manager.doArrange();
		}
	}
	
}
