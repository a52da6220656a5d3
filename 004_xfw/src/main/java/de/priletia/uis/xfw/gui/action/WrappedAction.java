/*
 * Wraps an ActionListener as a Swing Action and forwards each event to it. When the listener is
 * itself an Action, its name or small icon fills in whichever of the two the constructor did not
 * receive. A null listener gives an action that does nothing.
 */
package de.priletia.uis.xfw.gui.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

public class WrappedAction extends AbstractAction {

	private static final long serialVersionUID = -2080704690215822228L;

	private final ActionListener mActionListener;

	public WrappedAction(String name) {
		this(name, (ActionListener) null);
	}

	public WrappedAction(String name, ActionListener actionListener) {
		// Only the icon is borrowed from a wrapped Action; the name passed in is kept.
		super(name, actionListener instanceof Action action ? (Icon) action.getValue(Action.SMALL_ICON) : null);
		mActionListener = actionListener;
	}

	public WrappedAction(Icon icon, ActionListener actionListener) {
		super(actionListener instanceof Action action ? (String) action.getValue(Action.NAME) : null, icon);
		mActionListener = actionListener;
	}

	public WrappedAction(String name, Icon icon, ActionListener actionListener) {
		super(name, icon);
		mActionListener = actionListener;
	}

	public WrappedAction(Action action) {
		// Takes the wrapped action's name, and the delegated constructor then copies its small
		// icon as well.
		this((String) (action == null ? null : action.getValue(Action.NAME)), action);
	}

	@Override
	public void actionPerformed(ActionEvent event) {

		if (mActionListener != null)
			mActionListener.actionPerformed(event);
	}

	public final Action getWrappedAction() {

		// Null when the wrapped listener is a plain listener rather than an Action, or is null.
		return mActionListener instanceof Action action ? action : null;
	}

	public final ActionListener getWrappedActionListener() {
		return mActionListener;
	}
}
