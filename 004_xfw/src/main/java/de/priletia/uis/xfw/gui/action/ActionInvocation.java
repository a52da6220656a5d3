package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

public class ActionInvocation {
	
	private final ActionEvent event;
	
	private final Component caller;
	
	private List<Component> cursorChanged;
	
	public ActionInvocation(ActionEvent event, Component caller) {
		this.event = event;
		this.caller = caller;
	}
	
	public final ActionEvent getEvent() {
		return event;
	}
	
	public final Component getCaller() {
		return caller;
	}
	
	/**
	 * Setzt Sanduhr-Cursor an die Container, die nicht
	 * schon einen solchen Cursor verwenden.
	 */
	public void mouseWait() {
		// If the caller already shows the wait cursor, nothing is recorded, so mouseDefault()
		// leaves that cursor for whoever set it.
		if (!Functions.hasWaitCursor(caller)) {
			cursorChanged = Functions.mouseWait(caller);
		}
	}
	
	/**
	 * Fuer die Container, deren Cursor in mouseWait() geaendert wurde,
	 * wird der Cursor wieder auf den Defaultwert gesetzt.
	 * @see #mouseWait()
	 */
	public void mouseDefault() {
		// Null when mouseWait() was never called or changed nothing.
		if (cursorChanged != null) {
			Functions.mouseDefault(cursorChanged);
		}
	}
	
}
