package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.gui.DeveloperAction;

import java.awt.event.ActionEvent;

/**
 * Zeigt bei einem Aufruf mit den Modifikatoren 0x2 (Strg) und 0x10 das verwendete
 * Action-Objekt an - egal ob XFW-Aktion oder als Referenz auf die Original-Aktion.
 */
public class ActionDevInfo {
	
	/**
	 * Used by StandardAction.actionPerformed before the action body runs.
	 */
	public static ActionDevInfo SHARED = new ActionDevInfo();
	
	private final MyDeveloperAction mDev = new MyDeveloperAction();
	
	/**
	 * Read once when the instance is built, so later changes to MyDeveloperAction.isEnabled() have
	 * no effect.
	 */
	private final boolean mEnabled = MyDeveloperAction.isEnabled();
	
	public boolean isEnabled(ActionEvent e) {
		if (mEnabled && e != null) {
			long modifiers = e.getModifiers();
			// Both bits 0x2 and 0x10 must be set. Either one alone returns false.
			return (modifiers & 2L) != 0L && (modifiers & 0x10L) != 0L;
		}
		return false;
	}
	
	public void showInfo(ActionEvent e, String s) {
		mDev.showInfo(e, s);
	}
	
	private static final class MyDeveloperAction extends DeveloperAction {
		
		public MyDeveloperAction() {
			super(new DefaultAction());
		}
		
		@Override
		public void showInfo(ActionEvent e, String s) {
			super.showInfo(e, s);
		}
		
	}
	
}
