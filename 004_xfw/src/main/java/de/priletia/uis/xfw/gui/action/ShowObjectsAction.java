/*
 * Loads a generic business object for each UISID given through setUISIDs inside a modal progress
 * activity, sorts the objects and shows them in a dialog. body opens the dialog only when
 * getObjects returned at least one object. getObjects, loadObject and showObjects can be
 * overridden or called on their own.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.FWGenericFachObjekt;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.FWFachObjektListView;
import de.priletia.uis.fw.gui.FWFachObjektViewProvider;
import de.priletia.uis.fw.gui.FWGenericFachObjektViewProvider;
import de.priletia.uis.fw.util.DefaultComparator;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.aktivitaet.StandardAktivitaet;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

/**
 * Laedt die Fachobjekte zu den gesetzten UISIDs und zeigt sie
 * beim Druecken in einem Dialog an.
 * 
 */
public class ShowObjectsAction extends StandardAction {
	
	private static final long serialVersionUID = 4415154180339181994L;
	
	private static final String DESC = "Objektattribute anzeigen";
	
	/**
	 * Must be set before the action fires: getObjects calls size() on it directly, so null ends in
	 * an exception that StandardAction routes to onError.
	 */
	private Collection<FWUISID> mUISIDs;
	
	public ShowObjectsAction() {
		super("Objekte anzeigen");
		putValue(SHORT_DESCRIPTION, DESC);
	}
	
	public ShowObjectsAction(String name) {
		super(name);
		putValue(SHORT_DESCRIPTION, DESC);
	}
	
	public ShowObjectsAction(String name, Icon icon) {
		super(name, icon);
		putValue(SHORT_DESCRIPTION, DESC);
	}
	
	@Override
	protected void body(ActionEvent e) throws FWException {
		Component comp = Functions.getComponent(e);
		List<FWFachObjekt> objects = getObjects(comp);
		if (!objects.isEmpty()) {
			showObjects(comp, objects);
		}
	}
	
	protected void showObjects(Component caller, List<FWFachObjekt> objects) {
		final DetailsDialog d = new DetailsDialog(Functions.getWindow(caller), objects);
		d.setVisible(true);
	}
	
	public void setUISIDs(Collection<FWUISID> uisids) {
		mUISIDs = uisids;
	}
	
	public Collection<FWUISID> getUISIDs() {
		return mUISIDs;
	}
	
	public List<FWFachObjekt> getObjects(Component caller) {
		final Collection<FWUISID> uisids = getUISIDs();
		// The list is pre-sized to the number of IDs and filled from inside the anonymous
		// activity. This is why it has to be effectively final.
		final List<FWFachObjekt> objects = new ArrayList<>(uisids.size());
		final StandardAktivitaet akt = new StandardAktivitaet("Objekte laden") {
			@Override
			protected boolean body() throws FWException {
				setNumberOfSteps(uisids.size());
				for (FWUISID id : uisids) {
					// step runs before the abort check, so progress advances once per ID. On abort
					// the body returns false, and the caller then clears the list, so a partial
					// load shows nothing.
					step();
					if (wasAborted()) {
						return false;
					}
					
					FWFachObjekt obj = loadObject(id);
					if (obj != null) {
						objects.add(obj);
					}
				}
				
				// Sorting happens once, after all objects have loaded, using the shared
				// DefaultComparator.
				Collections.sort(objects, DefaultComparator.getInstance());
				
				return true;
			}
		};
		
		akt.startModal(caller);
		// If the activity did not succeed, the list is emptied. The empty result then makes body
		// skip the dialog.
		if (!akt.wasSuccessful()) {
			objects.clear();
		}
		
		return objects;
	}
	
	/**
	 * A failed reload does not drop the object: the exception is stored on it, so the object still
	 * appears in the dialog. The null check in getObjects matters only for overrides that return
	 * null.
	 */
	protected FWFachObjekt loadObject(FWUISID id) throws FWException {
		FWGenericFachObjekt result = new FWGenericFachObjekt(id);
		
		try {
			result.reload();
		} catch (FWException ex) {
			result.setLoadException(ex);
		}
		return result;
	}
	
	private final class DetailsDialog extends DefaultDialog {
		
		private static final long serialVersionUID = 7309710382973191424L;
		
		private FWFachObjektListView mView;
		
		private final FWFachObjektViewProvider mFachObjektViewProvider;
		
		public DetailsDialog(final Window owner, final List<? extends FWFachObjekt> objects) {
			super(owner, "Objektattribute", false, (byte) 4, true);
			mFachObjektViewProvider = FWGenericFachObjektViewProvider.getInstance();
			internalInit(owner, objects);
		}
		
		private void internalInit(Window owner, List<? extends FWFachObjekt> objects) {
			mView = mFachObjektViewProvider.createListView(objects);
			super.setContent(mView.getComponent());
			
			setResizable(true);
			pack();
			setLocationRelativeTo(owner);
		}
		
		public void detach() {
			mView.detachModel();
		}
		
		/**
		 * The dialog is hidden first, then its view is detached from the model, and only then is
		 * it disposed.
		 */
		public void cancelClicked() {
			super.setVisible(false);
			detach();
			dispose();
		}
	}
	
}
