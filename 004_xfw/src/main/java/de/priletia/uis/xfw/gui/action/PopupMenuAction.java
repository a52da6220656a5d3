package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * Aktion, die zu einem Button gehoert und beim Druecken ein Popup-Menu anzeigt.
 * Das Popup-Menu ist ueber setPopup austauschbar.
 * 
 */
public class PopupMenuAction extends StandardAction {
	
	private static final long serialVersionUID = 3619041557642254956L;
	
	private JPopupMenu mPopup;
	
	public PopupMenuAction(String name, JPopupMenu menu) {
		super(name);
		mPopup = menu;
	}
	
	public PopupMenuAction(String name, Icon icon, JPopupMenu menu) {
		super(name, icon);
		mPopup = menu;
	}
	
	@Override
	protected void body(ActionEvent e) {
		Component comp = Functions.getComponent(e);
		// Opens at the component's top right corner, with x equal to its width and y 0. For
		// example, width 24 puts the menu at (24, 0). Going through getPopup() lets an override
		// take effect.
		getPopup().show(comp, comp.getWidth(), 0);
	}
	
	public JPopupMenu getPopup() {
		return mPopup;
	}
	
	public void setPopup(JPopupMenu popup) {
		mPopup = popup;
	}
	
}
