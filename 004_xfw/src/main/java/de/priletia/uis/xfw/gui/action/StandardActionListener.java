/*
 * Runs an optional handler as a Swing action listener and wraps each run in a start and end
 * bracket. onStart builds an ActionInvocation for the caller and sets the wait cursor. body runs
 * the handler, any Throwable goes to onError, and onEnd restores the default cursor in a finally
 * block. When the shared developer-info switch is enabled for the event, nothing runs and only the
 * handler and listener class names are shown. Subclasses override body or the hooks, while
 * actionPerformed itself is final.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.util.ThrowingConsumer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class StandardActionListener implements ActionListener {

	private final ThrowingConsumer<ActionEvent, ?> handler;
	/**
	 * Explicit caller set through setCaller; while it is null, onStart uses the component taken
	 * from the event instead.
	 */
	private Component mCaller;

	public StandardActionListener() {
		this(null);
	}

	public StandardActionListener(final ThrowingConsumer<ActionEvent, ?> handler) {
		this.handler = handler;
	}

	public static StandardActionListener of(final ThrowingConsumer<ActionEvent, ?> handler) {
		return new StandardActionListener(handler);
	}

	public void setCaller(Component caller) {
		mCaller = caller;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {

		// Checked before onStart, so the info path neither changes the cursor nor runs the
		// handler.
		if (ActionDevInfo.SHARED.isEnabled(event)) {
			ActionDevInfo.SHARED.showInfo(event, getDeveloperInfo());
			return;
		}

		ActionInvocation invoc = onStart(event);

		try {
			body(event);
		} catch (Throwable t) {
			onError(t, invoc);
		} finally {
			// In finally, so the cursor is reset after success, after a handled error and even
			// when onError itself throws.
			onEnd(invoc);
		}
	}

	protected final ActionInvocation onStart(ActionEvent event) {

		Component caller = mCaller == null ? Functions.getComponent(event) : mCaller;
		return onStart(event, caller);
	}

	protected ActionInvocation onStart(ActionEvent event, Component caller) {

		ActionInvocation invoc = new ActionInvocation(event, caller);
		invoc.mouseWait();
		return invoc;
	}

	protected void onEnd(ActionInvocation invocation) {
		invocation.mouseDefault();
	}

	protected void onError(Throwable error, ActionInvocation invocation) {
		ErrorHandler.handle(error, Functions.getWindow(invocation.getCaller()));
	}

	protected void body(ActionEvent event) throws Exception {

		if (handler != null)
			handler.execute(event);
	}

	/*
	 * For easier development purposes...
	 */

	protected String getDeveloperInfo() {

		// Gives one line per class, the handler's first (if any) and then the listener's own, e.g.
		// two lines for a listener built with a lambda.
		String result = handler == null ? "" : handler.getClass().getName() + "\n";
		return result + getClass().getName();
	}
}
