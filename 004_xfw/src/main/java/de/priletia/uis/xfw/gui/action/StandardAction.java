/*
 * Base Swing action that wraps each run in a fixed lifecycle: a developer-info shortcut, the
 * shared listener's start hook, state 0 while the body runs, routing of aborts and errors, and the
 * end hook. Subclasses override body, or a ThrowingConsumer is supplied through setBody or the
 * static factory of.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.util.ThrowingConsumer;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Basis-Aktionsklasse des Frameworks.
 * 
 * Fehler im Rumpf werden an {@link #onError(Throwable, ActionInvocation)} weitergegeben,
 * Abbrueche ueber {@link AbortedException} setzen nur den Aktionszustand.
 * 
 */
public class StandardAction extends AbstractAction implements ActionState {
	
	private static final long serialVersionUID = 5474765382275908299L;
	
	private static final StandardActionListener DEFAULT = new StandardActionListener();
	
	private ThrowingConsumer<ActionEvent, ?> handler;
	
	/**
	 * Holds 1 outside a run and 0 during body. After an AbortedException it holds 3, and after any
	 * other throwable it holds 2.
	 */
	private int mActionState = 1;
	
	public static StandardAction of(ThrowingConsumer<ActionEvent, ?> handler, String name) {
		return of(handler, name, null);
	}
	
	public static StandardAction of(ThrowingConsumer<ActionEvent, ?> handler, String name, Icon icon) {
		StandardAction result = new StandardAction(name, icon);
		result.setBody(handler);
		return result;
	}
	
	public StandardAction() {
		super();
	}
	
	public StandardAction(String name) {
		super(name);
	}
	
	public StandardAction(String name, Icon icon) {
		super(name, icon);
	}
	
	public void setBody(ThrowingConsumer<ActionEvent, ?> handler) {
		this.handler = handler;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// When developer info is enabled and the event carries both required modifier bits, the
		// action shows its info and skips body and all hooks.
		if (ActionDevInfo.SHARED.isEnabled(e)) {
			ActionDevInfo.SHARED.showInfo(e, getDeveloperInfo());
			return;
		}
		
		ActionInvocation comp = DEFAULT.onStart(e);
		initActionState(0);
		
		try {
			body(e);
		} catch (AbortedException ex) {
			setActionState(3);
		} catch (Throwable error) {
			setActionState(2);
			onError(error, comp);
		} finally {
			// This has an effect only after a normal run. An abort or error has already moved the
			// state off 0, so 3 or 2 stays readable until the next run resets it with
			// initActionState(0).
			setActionState(1);
			DEFAULT.onEnd(comp);
		}
	}
	
	public final void execute(Component caller) {
		// A null caller is replaced by the action itself, because an ActionEvent needs a non-null
		// source. The command string is empty.
		ActionEvent e = new ActionEvent(caller == null ? this : caller, ActionEvent.ACTION_PERFORMED, "");
		actionPerformed(e);
	}
	
	@Override
	public int getActionState() {
		return mActionState;
	}
	
	protected void initActionState(int state) {
		mActionState = state;
	}
	
	/** Aendert den Zustand nur, solange die Aktion im Zustand 0 ist. */
	protected void setActionState(int state) {
		if (mActionState == 0) {
			mActionState = state;
		}
	}
	
	protected final void throwAborted() throws AbortedException {
		throw new AbortedException();
	}
	
	protected void body(ActionEvent e) throws Exception {
		if (handler != null) {
			handler.execute(e);
		}
	}
	
	protected void onError(Throwable error, ActionInvocation invocation) {
		DEFAULT.onError(error, invocation);
	}
	
	protected String getDeveloperInfo() {
		// Builds the handler's class name, if there is a handler, then this class name, then the
		// NAME value, one per line. For example, an action with no handler yields
		// "ClassName\nName".
		String result = handler == null ? "" : handler.getClass().getName() + "\n";
		result += getClass().getName() + "\n";
		result += getValue(NAME);
		return result;
	}
	
	public static class AbortedException extends FWException {
		
		private static final long serialVersionUID = 1L;
		
		public AbortedException() {
			super("Die Aktion wurde abgebrochen.");
		}
		
	}
	
}
