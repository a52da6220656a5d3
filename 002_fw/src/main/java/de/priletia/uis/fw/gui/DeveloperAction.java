/*
 * Attaches a developer-only action to components through one shared mouse listener. Pressing the
 * popup trigger with Ctrl held either shows a popup menu of actions, once extra actions have been
 * added, or runs the single main action directly. The default main action shows the text from a
 * supplier in a read-only text area dialog. isEnabled only reports the system property; the
 * methods shown here do not check it themselves.
 */
package de.priletia.uis.fw.gui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

/**
 * Ermöglicht das Einfügen von programmierspezifischen Optionen für
 * das Entwickeln.
 * Es handelt sich hier nicht um Geschäftslogik, um endanwenderseitig
 * verwendete Funktionen.
 */
public class DeveloperAction
{
	/**
	 * Darf diese Klasse verwendet werden? (Standard: nein)
	 * Kann ueber die System Property "uisfw.dev.action" explizit angeschaltet werden.
	 */
	public static boolean isEnabled()
	{
		// Boolean.getBoolean is true only when the property exists and equals "true" ignoring
		// case, so the default is off.
		return Boolean.getBoolean("uisfw.dev.action");
	}

	private final MouseAdapter mListener;
	private final Action mAction;
	/**
	 * Stays null until the first addAction; until then a trigger runs mAction directly.
	 */
	private JPopupMenu mMenu;
	
	public DeveloperAction(final Supplier<String> infoSupplier)
	{
		mAction = createInfoAction(infoSupplier);
		mListener = createMouseListener();
	}
	
	public DeveloperAction(final Action action)
	{
		mAction = action;
		mListener = createMouseListener();
	}

	public void addAction(final Action action)
	{
		if(mMenu == null)
		{
			// The first extra action builds the menu with the main action at the top.
			mMenu = new JPopupMenu();
			mMenu.add(mAction);
		}
		
		mMenu.add(action);
	}
	
	protected Action createInfoAction(final Supplier<String> infoSupplier)
	{
		final AbstractAction action = new AbstractAction("Info") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent event) {
				// The supplier is called on each trigger, so the dialog shows the current info.
				showInfo(event,infoSupplier.get());
			}
		};
		
		return action;
	}		
			
	protected void showInfo(final ActionEvent event, final String message)
	{
		final JTextArea area = new JTextArea(message);
		area.setEditable(false);
		// The dialog is owned by the window that holds the clicked component.
		final Window owner = Functions.getWindow(Functions.getComponent(event));
		Functions.showMessageDialogC(owner,area,"Info",JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Ausgeloest wird durch den PopupTrigger bei gedrueckter Ctrl-Taste.
	 */
	protected boolean isTriggeringEvent(final MouseEvent event)
	{
		return event.isPopupTrigger() && event.isControlDown();
	}

	private MouseAdapter createMouseListener()
	{
		final MouseAdapter result = new MouseAdapter() {

			@Override
			public void mousePressed(final MouseEvent event) {
				// Both press and release are checked because platforms report the popup trigger on
				// different mouse events.
				trigger(event);
			}
			
			@Override
			public void mouseReleased(final MouseEvent event) {
				trigger(event);
			}

			private void trigger(final MouseEvent event) {
				if(DeveloperAction.this.isTriggeringEvent(event))
				{
					if(mMenu != null)
					{
						mMenu.show(event.getComponent(),event.getX(),event.getY());
					}
					else if(mAction != null)
					{
						// The clicked component is passed as the event source so showInfo can find
						// the owning window.
						mAction.actionPerformed(new ActionEvent(event.getComponent(),1001,null));
					}
				}
			}
			
		};
		return result;
	}
	
	public void addTo(final Component comp) {
		// The same listener instance is used everywhere, so removeFrom removes exactly what addTo
		// added.
		comp.addMouseListener(mListener);
	}

	public void removeFrom(final Component comp) {
		comp.removeMouseListener(mListener);
	}
}
