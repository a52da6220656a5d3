/*
 * Builds menus and bars from the "resources/App" resources next to Environment, can fall back to
 * loading a missing resource straight from Environment's class, and hides menu items bound to a
 * TestAction outside test mode. The shared instance comes from Environment's instantiate call;
 * AppInstance takes its splash image from it.
 */
package de.priletia.uis.xfw.app;

import de.priletia.uis.fw.gui.BarCreator2;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.Environment;
import de.priletia.uis.xfw.gui.action.TestAction;

import java.awt.Component;
import java.awt.Container;
import java.io.InputStream;
import java.net.URL;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class AppMainBarCreator extends BarCreator2
{
	private static Class<?> RESOURCE_BASE_CLASS = de.priletia.uis.xfw.Environment.class;
	/**
	 * Built during class initialization, so RESOURCE_BASE_CLASS must stay declared above this line
	 * or the default constructor would receive null.
	 */
	private static final AppMainBarCreator mInstance = Environment.getInstance().instantiate(AppMainBarCreator.class);

	private final boolean mUseXFWResources;
	
	public static AppMainBarCreator getInstance()
	{
		return mInstance;
	}
	
	public AppMainBarCreator()
	{
		// The fallback is off here, so a name missing from the base resources yields null.
		this("resources/App", RESOURCE_BASE_CLASS, false);
	}
	
	protected AppMainBarCreator(String resourceName, Class<?> resourceBaseClass, boolean useXFWResources)
	{
		super(resourceName, resourceBaseClass);
		mUseXFWResources = useXFWResources;
	}

	@Override
	public URL getResourceByName(String name)
	{
		URL res = super.getResourceByName(name);
		// The class-based lookup runs only when the parent found nothing and the flag is set.
		if (res == null && mUseXFWResources)
		{
			res = RESOURCE_BASE_CLASS.getResource(name);
		}
		return res;
	}

	@Override
	public InputStream getResourceStreamByName(String name)
	{
		InputStream res = super.getResourceStreamByName(name);
		if (res == null && mUseXFWResources)
		{
			res = RESOURCE_BASE_CLASS.getResourceAsStream(name);
		}
		return res;
	}

	@Override
	public JMenu createMenu(String key)
	{
		JMenu menu = super.createMenu(key);
		Container src = menu.getPopupMenu();
		int count = src.getComponentCount();
		// Only direct children of the popup are checked; items inside submenus keep their
		// visibility.
		for (int i=0; i<count; i++)
		{
			Component c = src.getComponent(i);
			// Unterstützt nur Level 1 der Hierarchie! Wenn erforderlich: Rekursiv!
			if (c instanceof JMenuItem)
			{
				configureMenuItem((JMenuItem)c);
			}
		}
		return menu;
	}

	protected void configureMenuItem(JMenuItem menuItem)
	{
		Action act = menuItem.getAction();
		if (act instanceof TestAction)
		{
			// Outside test mode the item is hidden, not removed, so it stays in the menu.
			if (!AppSettings.getInstance().isTestMode())
			{
				menuItem.setVisible(false);
			}
		}
	}
}
