/*
 * Deprecated builder that turns resource strings into menu bars, popup menus and toolbars. The
 * value of each bar name is tokenized into commands: "-" adds a separator, or a strut in toolbars,
 * and "[GROUP]" to "[/GROUP]" brackets radio or toggle items sharing one ButtonGroup. Any other
 * token becomes an Action via createAction, which sets its label and icon from resources. Built
 * bars are cached by name, and the shared instance from get reads the static file name, so init
 * must run before the first get.
 */
package de.priletia.uis.fw.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds menus and toolbars from a resource file. It also relies upon a resource file for the labels, images, and
 * tooltips.
 */
@Deprecated
public class BarCreator extends ResourceCreator {
    /**
     * Appended to a command to form resource keys, e.g. "save" becomes "saveAccel" and
     * "saveMnemonic".
     */
    public static final String accelSuffix = "Accel";
    public static final String mnemonicSuffix = "Mnemonic";

    /**
     * Menu bars and popup menus share this cache, keyed only by name.
     */
    private final Map<String, Container> menubars = new Hashtable<>();
    private final Map<String, JToolBar> toolbars = new Hashtable<>();

    private static String fileName = null;
    private static BarCreator creator = null;

	private static final Logger logger = LoggerFactory.getLogger(BarCreator.class);

    public String getAccelerator(String action) {
        return getResourceString(action + accelSuffix);
    }

    public String getMnemonic(String action) {
        return getResourceString(action + mnemonicSuffix);
    }

    public static BarCreator get() {
        // The first call builds the instance from fileName; later init calls do not affect an
        // instance that already exists.
        if (creator == null) {
            creator = new BarCreator(fileName);
        }
        return creator;
    }

    public static BarCreator getInstance() {
        return get();
    }

    public static void init(String fileName) {
        BarCreator.fileName = fileName;
    }

    public JMenuBar getMenubar(String menubarName) {
        return (JMenuBar) createMenubar(menubarName, false);
    }

    public JPopupMenu getPopupMenu(String menuName) {
        return (JPopupMenu) createMenubar(menuName, true);
    }

    public JToolBar getToolbar(String toolbarName) {
        // A second request for the same name returns the identical toolbar instance.
        JToolBar t = toolbars.get(toolbarName);
        if (t != null) {
            return t;
        }
        t = new JToolBar();
        createToolbar(t, toolbarName);
        toolbars.put(toolbarName, t);
        return t;
    }

    protected BarCreator(String resourceName) {
        super(resourceName);
    }

    protected Container createMenubar(String menubarName, boolean doPopup) {
        Container c = menubars.get(menubarName);
        if (c != null) {
            return c;
        }

        if (doPopup) {
            JPopupMenu pop = new JPopupMenu();
            // Popup tokens are action commands directly, whereas menu bar tokens name menus that
            // createMenu expands.
            String[] menucmds = tokenize(getResourceString(menubarName));

            for (String menucmd : menucmds) {
                if (menucmd.equals("-")) {
                    pop.addSeparator();
                } else {
                    pop.add(createAction(menucmd));
                }
            }

            c = pop;
        } else {
            c = new JMenuBar();
            String[] menumenus = tokenize(getResourceString(menubarName));
            for (String menumenu : menumenus) {
                JMenu m = createMenu(menumenu);
                if (m != null) {
                    ((JMenuBar) c).add(m);
                }
            }
        }

        menubars.put(menubarName, c);
        return c;
    }

    protected JMenu createMenu(String menuName) {
        String toBeItemized = getResourceString(menuName);
        // A missing resource gives a placeholder menu labelled "<name> not found" instead of null.
        if (toBeItemized != null) {
            String[] itemcmds = tokenize(getResourceString(menuName));
            JMenu menu = new JMenu(getLabel(menuName));
            String mnemonic = getMnemonic(menuName);
            if (mnemonic != null) {
                // Only the first character of the mnemonic resource is used.
                menu.setMnemonic(mnemonic.charAt(0));
            }
            ButtonGroup group = null;

            for (String itemcmd : itemcmds) {
                if (itemcmd.equals("-")) {
                    menu.addSeparator();
                } else if (itemcmd.equals("[GROUP]")) {
                    group = new ButtonGroup();
                } else if (itemcmd.equals("[/GROUP]")) {
                    group = null;
                } else {
                    // Grouped items are built as radio items from the action's name, icon and
                    // enabled state; they get no accelerator or mnemonic, and the listener keeps
                    // only their enabled state and tooltip in step.
                    if (group != null) {
                        Action a = createAction(itemcmd);
                        JRadioButtonMenuItem mi = new JRadioButtonMenuItem((String) a.getValue(Action.NAME), (ImageIcon) a
                                .getValue(Action.SMALL_ICON));
                        mi.setEnabled(a.isEnabled());
                        mi.addActionListener(a);
                        a.addPropertyChangeListener(new ActionChangedListener(mi));
                        menu.add(mi);
                        group.add(mi);
                    } else {
                        // Items outside a group are created by JMenu.add from the action, then
                        // given an accelerator and mnemonic from the command's resources when
                        // present.
                        JMenuItem mi = menu.add(createAction(itemcmd));
                        String keyStroke = getAccelerator(itemcmd);
                        if (keyStroke != null) {
                            // KeyStroke.getKeyStroke parses text such as "control S" and returns
                            // null when the text cannot be parsed.
                            mi.setAccelerator(KeyStroke.getKeyStroke(keyStroke));
                        }
                        mnemonic = getMnemonic(itemcmd);
                        if (mnemonic != null) {
                            mi.setMnemonic(mnemonic.charAt(0));
                        }
                    }
                }
            }

            return menu;
        } else {
            return new JMenu(menuName + " not found");
        }

    }

    protected void createToolbar(JToolBar tb, String toolbarName) {
        String[] toolcmds = tokenize(getResourceString(toolbarName));
        ButtonGroup group = null;
        for (String toolcmd : toolcmds) {
            if (toolcmd.equals("-")) {
                // A 5-pixel horizontal strut stands in for a separator.
                tb.add(Box.createHorizontalStrut(5));
            } else if (toolcmd.equals("[GROUP]")) {
                group = new ButtonGroup();
            } else if (toolcmd.equals("[/GROUP]")) {
                group = null;
            } else {
                Action a = createAction(toolcmd);
                ImageIcon img = (ImageIcon) a.getValue(Action.SMALL_ICON);
                AbstractButton b = null;

                // Inside a group each command becomes a toggle button so that only one stays
                // selected; outside a group it is a plain button.
                if (group != null) {
                    b = new SizedToggleButton(img);
                    group.add(b);
                } else {
                    b = new SizedButton(img);
                }

                b.setEnabled(a.isEnabled());
                b.addActionListener(a);
                a.addPropertyChangeListener(new ActionChangedListener(b));
                tb.add(b);
                String tip = getTooltip(toolcmd);
                b.setToolTipText(tip);

            }
        }

        // Trailing glue takes up the extra width, keeping the buttons packed at the start.
        tb.add(Box.createHorizontalGlue());
    }

    /**
     * Fixes minimum, preferred and maximum size to the icon plus 7 pixels, e.g. a 16x16 icon gives
     * a 23x23 button; the icon must not be null.
     */
    class SizedButton extends JButton {
        private static final long serialVersionUID = -604455310606904369L;

        public SizedButton(final ImageIcon icon) {
            super(icon);
        }

        public Dimension getMinimumSize() {
            return getMaximumSize();
        }

        public Dimension getPreferredSize() {
            return getMaximumSize();
        }

        public Dimension getMaximumSize() {
            return new Dimension(getIcon().getIconWidth() + 7, getIcon().getIconHeight() + 7);
        }
    }

    /**
     * Same fixed sizing as SizedButton, for toggle buttons inside groups.
     */
    class SizedToggleButton extends JToggleButton {
        private static final long serialVersionUID = 790317974182498365L;

        public SizedToggleButton(final ImageIcon icon) {
            super(icon);
        }

        public Dimension getMinimumSize() {
            return getMaximumSize();
        }

        public Dimension getPreferredSize() {
            return getMaximumSize();
        }

        public Dimension getMaximumSize() {
            return new Dimension(getIcon().getIconWidth() + 7, getIcon().getIconHeight() + 7);
        }
    }

    protected Action createAction(String aCommand) {
        String a;
        // The command is mapped to an action name, falling back to the command itself when no
        // mapping exists.
        String astr = getActionName(aCommand);
        if (astr == null) {
            a = aCommand;
        } else {
            a = astr;
        }

        Action action = getAction(a);
        if (action != null) {
            String res = null;
            // The Label and Image keys are built from the original command, not from the resolved
            // action name.
            action.putValue(Action.NAME, getResourceString(aCommand + "Label"));

            ImageIcon icon = null;
            try {
                res = getResourceString(aCommand + "Image");
                if (res != null) {
                    icon = new ImageIcon(res);
                }
            } catch (Exception ex) {
                logger.error("*** ERROR: Failed to create image for " + aCommand, ex);
            }
            // The icon is replaced only when an image resource exists and loading it raised no
            // exception; failures are logged and the old icon stays.
            if (icon != null) {
                action.putValue(Action.SMALL_ICON, icon);
            }
        }
        return action;
    }

    // This one reflects changes in the state of an action.
    private class ActionChangedListener implements PropertyChangeListener {
        AbstractButton button;

        ActionChangedListener(final AbstractButton b) {
            button = b;
        }

        /**
         * A NAME change becomes the button's tooltip text and "enabled" changes its enabled state;
         * other properties are ignored.
         */
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            if (propertyName.equals(Action.NAME)) {
                button.setToolTipText((String) e.getNewValue());
            } else if (propertyName.equals("enabled")) {
                button.setEnabled(((Boolean) e.getNewValue()).booleanValue());
                button.repaint();
            }
        }
    }
}
