/*
 * Builds Swing menu bars, popup menus and toolbars from resource strings whose tokens are item
 * keys, and caches each built container by resource name so repeated requests return the same
 * instance. The token grammar is "-" for a separator, "+" to make the next key a submenu,
 * "[GROUP]" and "[/GROUP]" to bracket radio items or toggle buttons, and a "/x" suffix to make a
 * checkbox menu item. Each item key goes through createAction, which resolves the Action via
 * actionForName and writes the resource label and icon into it. Buttons and radio items follow
 * their action through ActionChangedListener, and setState and enableAction switch actions on and
 * off later from state lists.
 */
package de.priletia.uis.fw.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BarCreator2 extends ResourceCreator2 {

	/**
	 * Built menu bars and popups keyed by resource name; both kinds share this table, so a name
	 * maps to whichever container was built for it first.
	 */
	private final Hashtable<String,Container> menubars = new Hashtable<String,Container>();
	/**
	 * Built toolbars keyed by resource name, filled lazily by getToolbar.
	 */
	private final Hashtable<String,JToolBar> toolbars = new Hashtable<String,JToolBar>();
	
    public BarCreator2(final String resourceName, final Class<?> resourceBaseClass) {
        super(resourceName,resourceBaseClass);
    }

    /**
     * Method for creating a menubar from a menu description.
     */
    public JMenuBar getMenubar(final String name) {
        // Delegates with isPopup false, so a first build under this name yields a JMenuBar and
        // later calls return the cached one.
        return (JMenuBar) createMenubar(name,false);
    }

    /**
     * Method for creating a PopupMenu from a popup description.
     */
    public JPopupMenu getPopupMenu(final String name) {
        return (JPopupMenu) createMenubar(name,true);
    }

	/**
	 * Public way of getting an Action by its resource name.
	 */
	public final Action getActionByResourceName(final String name)
	{
		return createAction(name);
	}
    
	/**
	 * Method to get a toolbar built from a toolbar description.
	 */
	public JToolBar getToolbar(final String name)
	{
		// A cached toolbar is returned as it is, without rereading the resources.
		JToolBar toolbar = toolbars.get(name);
		if(toolbar != null)
		{
			return toolbar;
		}
		
		toolbar = new JToolBar();
		// Asks look-and-feels that honour this client property to draw the toolbar buttons in
		// rollover style.
		toolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		toolbar.setBorder(BorderFactory.createEmptyBorder());
		// The toolbar is filled before it is cached, so a cached toolbar is always complete.
		createToolbar(toolbar,name);
		toolbars.put(name, toolbar);
		return toolbar;
	}

    /**
     * Internal method for creating a menubar or popup.
     */
    protected Container createMenubar(final String name, final boolean isPopup) {
        // A cached container is returned unchanged, so resource changes made after the first build
        // never show up in it.
        Container menuBar = menubars.get(name);
        if (menuBar != null) {
            return menuBar;
        }
        if (isPopup) {
            menuBar = new JPopupMenu();
            // Example: the tokens "open save - + recent" give two action items, a separator and a
            // submenu built from the key "recent".
            final String[] itemKeys = tokenize(getResourceString(name));
            // The "+" token only sets this flag; the following key is then used as a submenu key
            // and the flag is reset.
            boolean wantsSubmenu = false;
            for (final String itemKey : itemKeys) {
                if (wantsSubmenu)
                {
                    wantsSubmenu = false;
                    final JMenu submenu = createMenu(itemKey);
                    final ImageIcon icon = getImageIcon(itemKey);
                    if (icon != null) {
                        submenu.setIcon(icon);
                    }
                    ((JPopupMenu) menuBar).add(submenu);
                } else if (itemKey.equals("-")) {
                    ((JPopupMenu) menuBar).addSeparator();
                } else if (itemKey.equals("+")) {
                	wantsSubmenu = true;
                } else {
                	final Action action = createAction(itemKey);
                    ((JPopupMenu) menuBar).add(action);
                }
            }
        } else {
            menuBar = new JMenuBar();
            // In a menu bar description, each token names a menu whose own resource string lists
            // its items.
            final String[] menuKeys = tokenize(getResourceString(name));
            for (final String menuKey : menuKeys) {
                final JMenu menu = createMenu(menuKey);
                if (menu != null) {
                    ((JMenuBar) menuBar).add(menu);
                }
            }
        }
        // Both kinds are stored only after they are fully built.
        menubars.put(name, menuBar);
        return menuBar;
    }

    /**
     * Method for creating a JMenu from a menu description.
     */
    protected JMenu createMenu(final String key) {
        final String toBeItemized = getResourceString(key);
        if (toBeItemized == null) {
            // A missing description gives a visible placeholder menu labelled with the key instead
            // of an exception.
            return new JMenu(key + " not found");
        }
        final JMenu menu = new JMenu(getLabel(key));
        final String menuActionName = getActionName(key);
        // When the menu key has a configured action name, the menu itself is bound to that action,
        // whose name and icon then drive the menu.
        if (menuActionName != null) {
        	final Action action = createAction(key);
            menu.setAction(action);
        }
        String mnemonic = getMnemonic(key);
        if (mnemonic != null) {
            // Only the first character of the mnemonic resource is used.
            menu.setMnemonic(mnemonic.charAt(0));
        }
        // While this is non-null, plain item keys become radio items in this group, so selecting
        // one deselects the others.
        ButtonGroup group = null;
        String[] itemKeys = tokenize(toBeItemized);
        boolean wantsSubmenu = false;
        for (final String itemKey : itemKeys)
        {
            if (wantsSubmenu) {
                wantsSubmenu = false;
                final JMenu submenu = createMenu(itemKey);
                final ImageIcon icon = getImageIcon(itemKey);
                if (icon != null) {
                    submenu.setIcon(icon);
                }
                menu.add(submenu);
            } else if (itemKey.equals("+")) {
                wantsSubmenu = true;
            } else if (itemKey.equals("-")) {
                menu.addSeparator();
            } else if (itemKey.equals("[GROUP]")) {
            	// Each "[GROUP]" starts a new, independent group; "[/GROUP]" ends it.
            	group = new ButtonGroup();
            } else if (itemKey.equals("[/GROUP]")) {
            	group = null;
            } else if (group != null) {
                final Action action = createAction(itemKey);
                // The radio item copies the action's name and icon once; its enabled state follows
                // the action.
                final JRadioButtonMenuItem mi = new JRadioButtonMenuItem((String)action.getValue(Action.NAME),(ImageIcon) action.getValue(Action.SMALL_ICON));
                // The enabled state is copied once here; ActionChangedListener keeps it in step
                // with later changes to the action.
                mi.setEnabled(action.isEnabled());
                mi.addActionListener(action);
                action.addPropertyChangeListener(new ActionChangedListener(mi));
                menu.add(mi);
                group.add(mi);
            } else {
            	final JMenuItem mi;
            	// Checkbox syntax is a "/" in the second-last position: "wrap/t" binds the action
            	// "wrap" to a checkbox that starts selected, and "wrap/f" or any other last
            	// character gives an unselected one.
            	final char c = itemKey.charAt(itemKey.length()-2);
            	if (c == '/')
            	{
            		final Action action = createAction(itemKey.substring(0,itemKey.length()-2));
            		mi = new JCheckBoxMenuItem((String)action.getValue(Action.NAME),itemKey.charAt(itemKey.length()-1) == 't');
                    mi.addActionListener(action);
                    menu.add(mi);
            	} else {
            		// JMenu.add(Action) creates a menu item bound to the action, so its text, icon
            		// and enabled state follow it.
            		mi = menu.add(createAction(itemKey));
            	}
                // Accelerator and mnemonic are looked up with the full item key, including any
                // "/x" suffix; the accelerator text uses KeyStroke.getKeyStroke(String) syntax
                // such as "control S".
                final String keyStroke = getAccelerator(itemKey);
                if (keyStroke != null) {
                	mi.setAccelerator(KeyStroke.getKeyStroke(keyStroke));
                }
                mnemonic = getMnemonic(itemKey);
                if (mnemonic != null) {
                	mi.setMnemonic(mnemonic.charAt(0));
                }
            }
        }
        return menu;
    }

    /**
     * Method for creating a toolbar from description
     */
    protected void createToolbar(final JToolBar toolbar, final String name) {
        // Tokens use the same "-" and group markers as menus; toolbars have no submenu syntax.
        final String[] toolKeys = tokenize(getResourceString(name));
        ButtonGroup group = null;
        for (final String toolKey : toolKeys) {
          if (toolKey.equals("-")) {
        	  toolbar.addSeparator();
          } else if (toolKey.equals("[GROUP]")) {
        	  group = new ButtonGroup();
          } else if (toolKey.equals("[/GROUP]")) {
        	  group = null;
          } else {
          	final Action action = createAction(toolKey);
            // The button shows only the action's icon; its text comes in as a tooltip.
            final ImageIcon icon = (ImageIcon) action.getValue(Action.SMALL_ICON);
            AbstractButton button = null;
            // Inside a group the button is a toggle, so only one button of the group stays
            // pressed.
            if (group != null) {
            	button = new SizedToggleButton(icon);
            	group.add(button);
            } else {
            	button = new SizedButton(icon);
            }
            button.setEnabled(action.isEnabled());
            button.addActionListener(action);
            // Keeps the button's enabled state and tooltip in step with later changes to the
            // action.
            action.addPropertyChangeListener(new ActionChangedListener(button));
            toolbar.add(button);
            final String tip = getTooltip(toolKey);
            // The resource tooltip is set last, but a later change of the action's name replaces
            // it through ActionChangedListener.
            button.setToolTipText(tip);
          }
        }
        // Trailing glue takes up the extra width, so the buttons stay packed at the leading edge.
        toolbar.add(Box.createHorizontalGlue());
      }
    
    /**
     * Icon button with a fixed size whose border is painted only while the mouse hovers over it.
     */
    class SizedButton extends JButton
    {
        private static final long serialVersionUID = 6841726675092623502L;

        public SizedButton(final ImageIcon icon) {
            super(icon);
            this.setRolloverEnabled(true);
            this.setBorderPainted(false);
            this.setFocusPainted(false);
            // Each model change re-evaluates rollover, so the border appears on hover and
            // disappears again on exit.
            this.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(final ChangeEvent e) {
                    if (SizedButton.this.isRolloverEnabled()) {
                        SizedButton.this.setBorderPainted(SizedButton.this.getModel().isRollover());
                    }
                }
            });
        }

        @Override
        public Dimension getMinimumSize() {
            return getMaximumSize();
        }

        @Override
        public Dimension getPreferredSize() {
            return getMaximumSize();
        }

        @Override
        public Dimension getMaximumSize() {
            // Minimum, preferred and maximum size are all the icon size plus 7, so a 16x16 icon
            // gives a 23x23 button in any layout.
            return new Dimension(getIcon().getIconWidth() + 7, getIcon().getIconHeight() + 7);
        }
    }

    /**
     * Toggle counterpart of SizedButton with the same fixed size but default border painting.
     */
    class SizedToggleButton extends JToggleButton
    {
        private static final long serialVersionUID = -7382947781074918676L;

        public SizedToggleButton(final ImageIcon icon) {
            super(icon);
        }

        @Override
        public Dimension getMinimumSize() {
            return getMaximumSize();
        }

        @Override
        public Dimension getPreferredSize() {
            return getMaximumSize();
        }

        @Override
        public Dimension getMaximumSize() {
            return new Dimension(getIcon().getIconWidth() + 7, getIcon().getIconHeight() + 7);
        }
    }
    
    /**
     * Looks up the action for the given command and sets its label and icon
     * from the resources.
     */
    protected Action createAction(final String cmd) {
    	// Returns null when no action is registered. Otherwise the label is written on each call,
    	// which fires a property change to every widget already bound to the action.
    	Action action = actionForName(cmd);
        if (action != null) {
            action.putValue(Action.NAME,getLabel(cmd));
            final ImageIcon icon = getImageIcon(cmd);
            if (icon != null) {
                action.putValue(Action.SMALL_ICON, icon);
            }
        }
        return action;
    }

    // Uses the configured action name if there is one, otherwise the given
    // name itself, as the action map key.
    protected Action actionForName(final String actionName) {
        String astr = getActionName(actionName);
        if (astr == null) {
        	astr = actionName;
        }
        return getAction(astr);
    }

    /**
     * Mirrors an action's property changes onto one button: a name change becomes its tooltip, and
     * an enabled change becomes its enabled state.
     */
    private class ActionChangedListener implements PropertyChangeListener {
        AbstractButton button;

        ActionChangedListener(final AbstractButton b) {
            super();
            this.button = b;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent e) {
            final String propertyName = e.getPropertyName();
            if (propertyName.equals(Action.NAME)) {
                final String text = (String) e.getNewValue();
                // The action name goes to the tooltip and not to the button text, since the
                // toolbar buttons show only icons.
                button.setToolTipText(text);
            } else if (propertyName.equals("enabled")) {
                final Boolean enabledState = (Boolean) e.getNewValue();
                button.setEnabled(enabledState);
                button.repaint();
            }
        }
    }

    /**
     * Unknown action names are ignored.
     */
    public void enableAction(final String actionName, final boolean enable) {
    	final Action action = actionForName(actionName);
        if (action != null) {
            action.setEnabled(enable);
        }
    }
    
    public void setState(final String state) {
    	// A one-argument call behaves as a call with enable set to true.
    	setState(state,true);
    }

    public void setState(final String baseName, final boolean enable)
    {
    	// Each state item ends in "/x": 'y' always enables the action, 't' enables it only when
    	// enable is true, 'f' only when enable is false, and any other letter disables it. For
    	// example, "save/t" with enable false disables "save"; substring drops the two suffix
    	// characters.
    	final String[] stateItems = tokenize(getStateName(baseName));
        for (final String stateItem : stateItems)
        {
        	final char value = stateItem.charAt(stateItem.length()-1);
        	enableAction(stateItem.substring(0,stateItem.length()-2), (value == 'y')
        								|| ((value == 't') && enable)
        								|| ((value == 'f') && !enable));
        }
    }
}
