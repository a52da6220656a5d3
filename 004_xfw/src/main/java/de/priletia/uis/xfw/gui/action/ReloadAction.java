/*
 * Runs the reload steps inside a modal StandardAktivitaet started from the event's component. The
 * inner class reads the outer mDoReopen flag when it runs, so setDoReopen must be called before
 * the action fires. Each step first sets a status text, and abort checks sit between the steps.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWLoginAbortedException;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.bdo.BdoSetReloadAction;
import de.priletia.uis.xfw.gui.aktivitaet.StandardAktivitaet;
import de.priletia.uis.xfw.schluessel.SchluesselVerwalter;
import de.priletia.uis.xfw.task.client.TaskClientVerwalter;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Die Aktion leert den Berechtigungs-Cache, aktualisiert die Schluessel und
 * laedt die Benutzerobjekte neu.
 * Falls {@link #setDoReopen(boolean)} auf <code>true</code> gesetzt wurde, wird vorher
 * der Cache entladen und die Verbindung zum Server neu hergestellt.
 */
public final class ReloadAction extends StandardAction {
	
	private static final long serialVersionUID = 3567299232474063657L;
	
	private boolean mDoReopen;
	
	public ReloadAction() {
		super("Aktualisieren");
	}
	
	public ReloadAction(String name) {
		super(name);
	}
	
	public void setDoReopen(boolean reopen) {
		mDoReopen = reopen;
	}
	
	@Override
	protected void body(ActionEvent e) {
		Component comp = Functions.getComponent(e);
		ReloadAktivitaet akt = new ReloadAktivitaet();
		akt.startModal(comp);
	}
	
	private class ReloadAktivitaet extends StandardAktivitaet {
		
		public ReloadAktivitaet() {
			super("Aktualisieren");
		}
		
		@Override
		protected boolean body() throws FWException {
			// The cache is unloaded before reopening. If the login is aborted, the activity ends
			// at once and skips the task-client reconnect, cache clearing and key refresh.
			if (mDoReopen) {
				setMainStatus("Neu verbinden");
				AppInstance.getInstance().unloadCache();
				try {
					AppInstance.getInstance().reopen();
				} catch (FWLoginAbortedException ex) {
					return true;
				}
				TaskClientVerwalter.reconnect();
				if (wasAborted()) {
					return true;
				}
			}
			
			// Clearing the authorization cache happens on both paths and always before the keys
			// are flushed.
			AppUserAuth.getInstance().clearCache();
			
			setMainStatus("Schl\u00fcssel aktualisieren");
			SchluesselVerwalter.getInstance().flushKeys();
			if (wasAborted()) {
				return true;
			}
			
			setMainStatus("Benutzerobjekte aktualisieren");
			new BdoSetReloadAction().execute(this);
			
			// Every exit of this body returns true, whether all steps finished or the run stopped
			// early on an abort or an aborted login.
			return true;
		}
	}
	
}
