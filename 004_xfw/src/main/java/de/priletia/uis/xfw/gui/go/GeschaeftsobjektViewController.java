package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;
import de.priletia.uis.xfw.gui.ViewController;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Definiert einen {@link ViewController} für {@link Geschaeftsobjekt}e.
 */
public interface GeschaeftsobjektViewController<G extends Geschaeftsobjekt> extends
		ViewController {

	@Override
	String getTitle();

	@Override
	void load();

	@Override
	void save();

	@Override
	JComponent getDisplayComponent();

	G getGeschaeftsobjekt();

	void setModel(G model);

	@Override
	void detach();

	@Override
	boolean isEditable();

	@Override
	void setEditable(boolean wantEdit) throws UnsupportedOperationException;

	/**
	 * Diese Methode sorgt dafuer, dass uebernommene Werte noch einmal
	 * abgespeichert werden.
	 * Dadurch koennen Aenderungen am {@link Geschaeftsobjekt}
	 * detektiert werden.
	 *
	 * @return {@code true}, wenn die Eingabe noch nicht abgeschlossen ist
	 * oder sich das darunterliegende Objekt nach dem Speichern
	 * geaendert hat. Ist die Ansicht nicht editierbar oder das Objekt
	 * kein {@link GeschaeftsobjektModell}, kommt {@code false} zurueck.
	 */
	default boolean saveAndCheckChanges() {
		G model = getGeschaeftsobjekt();
		if(isEditable() && model instanceof GeschaeftsobjektModell) {
			// Unfinished input counts as a change, and save() is skipped so incomplete values are
			// not stored.
			if (!isInputTerminated(new StringBuilder())) {
				return true;
			}
			this.save();
			// The change flag is read after save(), so values just taken from the view are
			// included.
			return ((GeschaeftsobjektModell)model).hasChanged();
		}
		return false;
	}

	/**
	 * Setzt die bevorzugte Container-Groesse.
	 *
	 * @param size Die gewuenschte Groesse
	 */
	default void setPreferredContainerSize(Dimension size) {}

}
