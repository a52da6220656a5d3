/*
 * Builds the popup menus for user objects. The shared main bar actions are wrapped, registered
 * with a selection adapter that enables each one for single or multiple selection, and then added
 * to the menu. Subclasses choose the object class and add class menu entries. alignMenu gives
 * icon-less entries a default icon whenever any sibling entry has one. createMenu copies an
 * existing popup menu into a JMenu, using new wrapped actions for each copied item.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.ActionListSelectionAdapter;
import de.priletia.uis.fw.gui.ResourceCreator2;
import de.priletia.uis.xfw.app.AppMainBarCreator;
import de.priletia.uis.xfw.go.bdo.BDOEncDec;
import de.priletia.uis.xfw.go.bdo.BdoOrdner;
import de.priletia.uis.xfw.go.bdo.BdoOrdnerContents;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.gui.action.WrappedAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoActionExecuter;
import de.priletia.uis.xfw.gui.action.bdo.BdoAddToOrdnerAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoDependencyAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoDescribeAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoExportAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoKopierenAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoLoeschenAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoNameAendernAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoRemoveFromOrdnerAction;
import de.priletia.uis.xfw.gui.action.bdo.NewBdoOrdnerAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class BdoMenuCreator
{
	/**
	 * Loaded once per class; if the resource is missing it stays null and alignMenu then sets no
	 * real icon.
	 */
	private static final ImageIcon mDefaultIcon;
	static
	{
		ResourceCreator2 c = AppMainBarCreator.getInstance();

		URL iconURL = c.getResourceByName("resources/void.gif");

		mDefaultIcon = (iconURL == null ? null : new ImageIcon(iconURL));
	}


	/**
	 * Opens every object currently selected in the component the event came from, one by one.
	 */
	private final Action mActOeffnen = new StandardAction("Öffnen")
	{
		private static final long serialVersionUID = 8308667966264503986L;

		@Override
		protected void body(ActionEvent event) throws FWException
		{
			Component comp = Functions.getComponent(event);

			BdoActionExecuter executer = BdoActionExecuter.getInstance();

			List <Benutzerobjekt> bdoList = executer.getCurrentBDOs(comp);

			for (Benutzerobjekt bdo : bdoList)
			{
				executer.bearbeiten (bdo, comp);
			}
		}
	};

	/**
	 * Each field wraps the action registered in the main bar, so every menu creator gets its own
	 * Action instances around the same shared behaviour.
	 */
	protected final Action mActSubobjects =
		createAction(BdoDependencyAction.class);

	protected final Action mActNameAendern =
		createAction(BdoNameAendernAction.class);

	protected final Action mActDescribe =
		createAction(BdoDescribeAction.class);

	protected final Action mActKopieren =
			createAction(BdoKopierenAction.class);

	protected final Action mActLoeschen =
		createAction(BdoLoeschenAction.class);

	protected final Action mActExport =
		createAction(BdoExportAction.class);

	protected final Action mActAddToOrdner =
		createAction(BdoAddToOrdnerAction.class);

	protected final Action mActRemoveFromOrdner =
		createAction(BdoRemoveFromOrdnerAction.class);



	public BdoMenuCreator()
	{
	}


	/**
	 * Alignment runs after all entries are added, so it sees the complete menu.
	 */
	public void extendMenu(JPopupMenu menu, ActionListSelectionAdapter selection)
	{
		extendMenuIntern(menu, selection);
		alignMenu(menu);
	}


	protected void extendMenuIntern(JPopupMenu menu, ActionListSelectionAdapter selection)
	{
		extendMenuCommon(menu, selection);
	}


	public void extendClassMenu(JPopupMenu menu, ActionListSelectionAdapter selection)
	{
		extendClassMenuIntern(menu, selection);
		alignMenu(menu);
	}


	/**
	 * Empty hook; subclasses add their class menu entries here.
	 */
	protected void extendClassMenuIntern(JPopupMenu menu, ActionListSelectionAdapter selection)
	{
	}



	/**
	 * With null, extendMenuCommon enables "Öffnen" for multiple selection and leaves out the
	 * dependency and export entries.
	 */
	protected Class <? extends Benutzerobjekt> getBdoClass()
	{
		return(null);
	}



	private static Action getAction(Class <? extends Action> actionClass)
	{
		return(AppMainBarCreator.getInstance().getAction(actionClass));
	}


	private static JPopupMenu getPopupMenu(String menuId)
	{
		return(AppMainBarCreator.getInstance().getPopupMenu(menuId));
	}


	// erzeugt ein Menue als Kopie eines bestehenden PopupMenues
	protected static JMenu createMenu(Action action, String menuId)
	{
		 // The copied menu takes its text and behaviour from the given action.
		 JPopupMenu popup = getPopupMenu(menuId);
		 JMenu menu = createMenu(popup);
		 menu.setAction(action);
		 return(menu);
	}


	// erzeugt ein Menue als Kopie eines bestehenden PopupMenues
	protected static JMenu createMenu(Container container)
	{
		// erzeugt ein leeres Menu
		JMenu menu = new JMenu();

		int count = container.getComponentCount();


		for (int i = 0; i < count; i++)
		{
			Component c = container.getComponent(i);

			if (c instanceof JMenu)
			{
				JMenu srcMenu = (JMenu)c;

				// rekursiv
				final JMenu submenu = createMenu(srcMenu.getPopupMenu());
				submenu.setText(srcMenu.getText());
				menu.add(submenu);
			}
			else if (c instanceof JMenuItem)
			{
				// ein Action kann nur von einem Menuepunkt benutzt werden
				// deshalb neue Action erzeugen, welche die der Item-Action
				// verwendet

				Action act = ((JMenuItem)c).getAction();
				if (act != null)
				{
					menu.add(createAction(act));
				}
			}
			else if (c instanceof JSeparator)
			{
				menu.addSeparator();
			}
			else
			{
				menu.add(c);
			}
		}

		return(menu);
	}


	/**
	 * First pass: recurse into sub menus and note whether any button here has an icon. Second
	 * pass: give the default icon to the rest. Example: with three items of which one has an icon,
	 * the other two get mDefaultIcon; with none, nothing changes.
	 */
	private static void alignMenu(Container container)
	{
		int count = container.getComponentCount();

		boolean hasIcon = false;

		for (int i = 0; i < count; i++)
		{
			Component c = container.getComponent(i);

			if (c instanceof JMenu)
			{
				alignMenu(((JMenu)c).getPopupMenu());
			}

			if (c instanceof AbstractButton)
			{
				AbstractButton b = (AbstractButton)c;
				if (b.getIcon() != null)
				{
					hasIcon = true;
				}
			}
		}


		if (!hasIcon)
		{
			return;
		}

		for (int i = 0; i < count; i++)
		{
			Component c = container.getComponent(i);

			if (c instanceof AbstractButton)
			{
				AbstractButton b = (AbstractButton)c;
				if (b.getIcon() == null)
				{
					b.setIcon(mDefaultIcon);
				}
			}
		}
	}


	protected static Action emptyAction(String name)
    {
        return new WrappedAction(name);
    }


	protected static Action createAction(String name, Class<? extends Action> actionClass)
    {
        return new WrappedAction(name, getAction(actionClass));
    }


	protected static Action createAction(Class <? extends Action> actionClass)
    {
        return new WrappedAction(getAction(actionClass));
    }


	private static Action createAction(Action action)
    {
        return new WrappedAction(action);
    }


	private void extendMenuCommon(JPopupMenu menu, ActionListSelectionAdapter selection)
	{
		Class <? extends Benutzerobjekt> bdoClass = getBdoClass();

		// Folders can be opened only one at a time; all other classes allow several.
		if (BdoOrdner.class == bdoClass)
		{
			selection.addSingleSelectionAction(mActOeffnen);
		}
		else
		{
			selection.addMultipleSelectionAction(mActOeffnen);
		}
		menu.add(mActOeffnen);

		menu.addSeparator();

		selection.addMultipleSelectionAction(mActNameAendern);
		menu.add(mActNameAendern);

		selection.addMultipleSelectionAction(mActDescribe);
		menu.add(mActDescribe);

		selection.addMultipleSelectionAction(mActKopieren);
		menu.add(mActKopieren);

		selection.addMultipleSelectionAction(mActLoeschen);
		menu.add(mActLoeschen);


		BenutzerobjektVerwalter bdoFac = BenutzerobjektVerwalter.getInstance();
		// Folder entries appear only when the registry supports folders.
		if (bdoFac.supportsBdoOrdner())
		{
			selection.addMultipleSelectionAction(mActAddToOrdner);
			menu.add(mActAddToOrdner);
		}

		if (BdoOrdnerContents.class == bdoClass)
		{
			menu.add(mActRemoveFromOrdner);
			selection.addMultipleSelectionAction(mActRemoveFromOrdner);
		}

		// The dependency entry needs a known class that can have dependencies.
		if (bdoClass != null &&
			BenutzerobjektVerwalter.getInstance().canHaveDependencies(bdoClass))
		{
			menu.addSeparator();

			selection.addMultipleSelectionAction(mActSubobjects);
			menu.add(mActSubobjects);
		}


		// Export/Import-Action nur fuer unterstuetzte Klassen anzeigen
		BDOEncDec encDec = BenutzerobjektVerwalter.getInstance().createEncDec();
		if (bdoClass != null && encDec != null && encDec.isSupported(bdoClass))
		{
			menu.addSeparator();

			selection.addMultipleSelectionAction(mActExport);
			menu.add(mActExport);
		}
	}


	public static class BdoOrdnerMC extends BdoMenuCreator
	{
		/**
		 * Adds a "Neues Thema" entry to the class menu, after whatever the base hook adds.
		 */
		protected final Action mActNeu =
			createAction("Neues " + "Thema", NewBdoOrdnerAction.class);

		@Override
		protected Class <? extends Benutzerobjekt> getBdoClass()
		{
			return(BdoOrdner.class);
		}

		@Override
		protected void extendClassMenuIntern(JPopupMenu menu, ActionListSelectionAdapter selection)
		{
			super.extendClassMenuIntern(menu, selection);

			menu.add(mActNeu);
		}
	}



	/**
	 * Adds nothing, so it behaves like BdoOrdnerMC.
	 */
	public static class BdoOrdnerMCTree extends BdoOrdnerMC
	{
	}



	public static class BdoOrdnerContentsMC extends BdoMenuCreator
	{
		protected final Action mActNeu =
			createAction ("Neues " + "Thema", NewBdoOrdnerAction.class);

		@Override
		protected Class <? extends Benutzerobjekt> getBdoClass()
		{
			return(BdoOrdnerContents.class);
		}

		@Override
		protected void extendClassMenuIntern(JPopupMenu menu, ActionListSelectionAdapter selection)
		{
			super.extendClassMenuIntern(menu, selection);

			menu.add(mActNeu);
		}
	}



	/**
	 * Replaces the whole item menu instead of calling extendMenuCommon: there is no "Öffnen", no
	 * remove, dependency or export entry, every entry needs a single selection, and "Neues Thema"
	 * is appended.
	 */
	public static class BdoOrdnerContentsMCTree extends BdoOrdnerContentsMC
	{
		@Override
		protected void extendMenuIntern(JPopupMenu menu, ActionListSelectionAdapter selection)
		{
			// kein Popup mit 'Oeffnen'!

			selection.addSingleSelectionAction(mActNameAendern);
			menu.add(mActNameAendern);

			selection.addSingleSelectionAction(mActDescribe);
			menu.add(mActDescribe);

			selection.addSingleSelectionAction(mActKopieren);
			menu.add(mActKopieren);

			selection.addSingleSelectionAction(mActLoeschen);
			menu.add(mActLoeschen);

		    selection.addSingleSelectionAction(mActAddToOrdner);
		    menu.add(mActAddToOrdner);

			menu.addSeparator();

			selection.addSingleSelectionAction(mActNeu);
			menu.add(mActNeu);
		}
	}
}
