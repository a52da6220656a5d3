/*
 * Defines the note user object: a BenutzerobjektImpl subclass stored through the nested entity
 * PersNotiz in table BDO_NOTIZ, plus an action that hands a fresh unsaved Notiz to the generic
 * open action. XfwApp registers both classes with BenutzerobjektVerwalter and maps the entity key.
 */
package de.priletia.uis.xfw.app;

import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektImpl;
import de.priletia.uis.xfw.go.bdo.PersBenutzerobjekt;
import de.priletia.uis.xfw.gui.action.bdo.AbstractBdoOeffnenAction;

/**
 * Benutzerobjekt der Anwendung: eine Notiz mit Name und Beschreibung (Tabelle BDO_NOTIZ).
 */
public class Notiz extends BenutzerobjektImpl
{
	private static final long serialVersionUID = 1L;

	/** Entität der Notiz. */
	public static class PersNotiz extends PersBenutzerobjekt
	{
		public static final String TABLE = "BDO_NOTIZ";
		public static final String ID = "BDO_NOTIZ_NR";
	}

	/** Öffnet eine neue Notiz zur Bearbeitung. */
	public static class NeuAction extends AbstractBdoOeffnenAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Benutzerobjekt getBDO()
		{
			// Each call yields a new, unsaved Notiz, so every run of the action opens a separate
			// note.
			return new Notiz();
		}
	}

	@Override
	public String getObjektArt()
	{
		return "Notiz";
	}

	@Override
	public int getNameSizeConstraint()
	{
		// BenutzerobjektVerwalter.dupname trims copy names such as "Kopie von X" to this length
		// with Pers.maxSize.
		return 80;
	}

	@Override
	protected Class<PersNotiz> getEntityClass()
	{
		return PersNotiz.class;
	}
}
