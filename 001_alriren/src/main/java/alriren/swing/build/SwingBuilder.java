/*
 * Turns a visitable UI description into Swing components, using the application model as the
 * target for hooks and action methods. buildUI records the requested view name and the top-level
 * flag, then runs the model's preBuild hook, visits the loaded description and runs postBuild.
 * Each visit method creates one component and attaches it to the container passed in as data.
 * Named components go into the widgets map, and actions go into the actions map. Buttons and menu
 * items look their action up by name when they are visited, so an action must be visited before
 * the items that use it. After the build, open shows the shared frame.
 */
package alriren.swing.build;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import alriren.app.ApplicationModel;
import alriren.build.AbstractBuilder;
import alriren.build.BuildException;
import alriren.build.LayoutType;
import alriren.build.MenubarType;
import alriren.build.Util;
import alriren.build.VisitableAction;
import alriren.build.VisitableBlip;
import alriren.build.VisitableBorder;
import alriren.build.VisitableButton;
import alriren.build.VisitableConstraints;
import alriren.build.VisitableDesktop;
import alriren.build.VisitableItem;
import alriren.build.VisitableLabel;
import alriren.build.VisitableLayout;
import alriren.build.VisitableMenu;
import alriren.build.VisitableMenubar;
import alriren.build.VisitableSeparator;
import alriren.build.VisitableToolbar;
import alriren.build.VisitableUi;
import alriren.build.VisitableView;
import alriren.swing.widgets.Blip;
import alriren.swing.widgets.CtrlMenuItem;
import alriren.swing.widgets.ManagedDesktopPane;

/**
 * Walks the description with one visit method per node kind and keeps the build state in the
 * fields below, so one builder serves one build at a time.
 */
public final class SwingBuilder extends AbstractBuilder {

	private static final Logger LOGGER = LoggerFactory.getLogger(SwingBuilder.class);

	/**
	 * True while visiting the top level of the description; visit(VisitableView) turns it off for
	 * nested children and restores it afterwards.
	 */
	private boolean topLevel;
	/**
	 * Resolved class name of the bootstrap look and feel, or null when the description sets none.
	 */
	private String bootstrapLookAndFeel;
	private String appLookAndFeel;
	/**
	 * Created on first use by buildOrGetAppFrame and shared by the top-level view, getAppFrame and
	 * open.
	 */
	private JFrame appFrame;
	/**
	 * Name of the view to build; at top level, views with any other name are skipped.
	 */
	private String viewName;

	/**
	 * Actions by name; a later action with the same name replaces the earlier one.
	 */
	private final Map<String, Action> actions = new HashMap<>();
	/**
	 * Components by name for widgetAt; a later registration under the same name replaces the
	 * earlier one.
	 */
	private final Map<String, Component> widgets = new HashMap<>();

	public SwingBuilder(ApplicationModel base) {
		super(base);
	}

	private void setTopLevel(boolean topLevel) {
		this.topLevel = topLevel;
	}

	private boolean isTopLevel() {
		return topLevel;
	}

	@Override
	public Optional<String> getBootstrapLookAndFeel() {
		return Optional.ofNullable(bootstrapLookAndFeel);
	}

	@Override
	public String getAppLookAndFeel() {
		// Falls back to the superclass value when the description set no look and feel.
		return Optional.ofNullable(appLookAndFeel).orElse(super.getAppLookAndFeel());
	}

	@Override
	public Object getAppFrame() {
		return buildOrGetAppFrame();
	}

	@Override
	public ImageIcon getImageIcon(String name) {
		return createImageIcon(name);
	}

	/**
	 * The frame stays hidden until open, so it can be filled and sized first.
	 */
	public JFrame buildOrGetAppFrame() {
		if (appFrame == null) {
			appFrame = new JFrame();
			appFrame.setVisible(false);
		}

		return appFrame;
	}

	private final void setViewName(String viewName) {
		this.viewName = viewName;
	}

	private final String getViewName() {
		return viewName;
	}

	@Override
	public void buildUI(String name, boolean toplevel, boolean internal) throws BuildException {

		// Rejected before any state changes, because visit(VisitableView) compares view names with
		// equals on this value.
		if (name == null) {
			throw new IllegalArgumentException("Unexpected null argument for 'name'.");
		}

		setViewName(name);
		setTopLevel(toplevel);
		// Any failure in the hooks or in the visit, checked or runtime, is wrapped in a
		// BuildException.
		try {
			getBase().preBuild(this);
			Util.loadUI(getBase().getUI()).accept(this, null);
			getBase().postBuild(this);
		} catch (Exception exc) {
			throw new BuildException("Failed to build UI.", exc);
		}
	}

	@Override
	public void open() {
		// Does nothing unless a top-level view has created the frame.
		if (appFrame != null) {
			// The window does not close by itself; closing is routed to the model's close method,
			// which decides what happens.
			appFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			appFrame.addWindowListener(new WindowAdapter() {

				@Override
				public void windowClosing(WindowEvent event) {
					getBase().close();
				}
			});
			// Centering uses the size set in visit(VisitableView), so it must come before
			// setVisible.
			centerFrame(appFrame);
			appFrame.setVisible(true);
			getBase().postOpen(this);
		}
	}

	@Override
	public Object visit(VisitableUi visitable, Object data) throws Exception {

		// The look and feel is set before any child is visited, so components created later pick
		// it up. The popup factory is then replaced with a fresh shared instance.
		if (isTopLevel()) {
			String bootstrapLafFromConfig = ensure(visitable.getBootstraplookandfeel());
			if (bootstrapLafFromConfig != null) {
				bootstrapLookAndFeel = resolveLookAndFeelClassName(bootstrapLafFromConfig);
			}
			String lafFromConfig = ensure(visitable.getLookandfeel());
			if (lafFromConfig != null) {
				appLookAndFeel = resolveLookAndFeelClassName(lafFromConfig);
				setLookAndFeel(appLookAndFeel);
			}
			PopupFactory.setSharedInstance(new PopupFactory());
		}
		super.visit(visitable, null);
		return null;
	}

	private static String resolveLookAndFeelClassName(String unresovedLandFeelName) {
		// capture non-fully qualified short names from .alriren
		return switch (unresovedLandFeelName) {
			case "Mac" -> "com.sun.java.swing.plaf.mac.MacLookAndFeel";
			case "Metal" -> MetalLookAndFeel.class.getName();
			case "Motif" -> "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
			case "Windows" -> "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
			case null, default -> unresovedLandFeelName;
		};
	}

	@Override
	public Object visit(VisitableAction visitable, Object data) throws Exception {

		Action action = null;
		// An action comes either from a model method named by getMethod or, when there is none,
		// from a class named by getClazz.
		String name = ensure(visitable.getMethod());

		if (name != null) {
			String args = ensure(visitable.getArgs());
			ArrayList<String> arglist = null;

			Class<?>[] parameterTypes = null;
			Object[] parameters = null;

			// Splits args on commas and keeps empty fields. For example, "a,,b" gives ["a", "",
			// "b"], "a," gives ["a", ""] and ",b" gives ["", "b"]. Every argument is typed as
			// String.
			if (args != null) {
				boolean gotarg = false;
				String sep = ",";
				StringTokenizer tokenizer = new StringTokenizer(args, sep, true);

				arglist = new ArrayList<>();
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					if (sep.equals(token)) {
						if (!gotarg) {
							arglist.add("");
						} else {
							gotarg = false;
						}
					} else {
						String arg = ensure(token);
						arglist.add(arg);
						gotarg = true;
					}
				}
				// A trailing comma, or a final separator with no token after it, adds an empty
				// last argument.
				if (!gotarg) {
					arglist.add("");
				}
				int count = arglist.size();
				parameterTypes = new Class[count];
				Arrays.fill(parameterTypes, String.class);
				parameters = arglist.toArray(String[]::new);
			}

			// Builds a second signature with a leading ActionEvent slot. Slot 0 of parameters2
			// stays null until the action fires.
			Class<?>[] parameterTypes2 = new Class[1 + (parameterTypes == null ? 0 : parameterTypes.length)];
			parameterTypes2[0] = ActionEvent.class;

			Object[] parameters2 = new Object[1 + (parameters == null ? 0 : parameters.length)];
			if (parameterTypes != null) {
				System.arraycopy(parameterTypes, 0, parameterTypes2, 1, parameterTypes.length);
			}
			if (parameters != null) {
				System.arraycopy(parameters, 0, parameters2, 1, parameters.length);
			}

			Object base = getBase();
			Method method = null;
			Class<?> clazz = base.getClass();

			// look up the method with string arguments only, walking up the class hierarchy
			while (method == null && clazz != null) {
				try {
					method = clazz.getDeclaredMethod(name, parameterTypes);
				} catch (NoSuchMethodException ignored) {
					logIgnoredException(ignored);
					clazz = clazz.getSuperclass();
				}
			}
			// The signature with a leading ActionEvent is tried only when no method with String
			// parameters alone is found.
			if (method == null) {
				clazz = base.getClass();

				while (method == null && clazz != null) {
					try {
						method = clazz.getDeclaredMethod(name, parameterTypes2);
						parameters = parameters2; // the ActionEvent is passed ahead of the string arguments
					} catch (NoSuchMethodException ignored) {
						logIgnoredException(ignored);
						clazz = clazz.getSuperclass();
					}
				}
			}
			if (method != null) {
				Method methodForAction = method;
				Object[] arguments = parameters;
				// This identity check is true only when the ActionEvent signature matched, because
				// only that lookup reassigns parameters.
				boolean actionEventSupported = parameters == parameters2;

				// CHECKME: the arguments array is shared state, which is problematic for reentrancy and multi-threading
				action = new AbstractAction() {

					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent event) {
						try {
							// Menu items of type CtrlMenuItem pass their modifier and double-click
							// state to the model before the call. The finally block clears that
							// state on every path, so it never leaks into a later action.
							if (event.getSource() instanceof CtrlMenuItem ctrlMenuItem) {
								getBase().setControlDown(ctrlMenuItem.isControlDown());
								getBase().setDoubleClick(ctrlMenuItem.isDoubleClick());
							}
							if (actionEventSupported) {
								// Slot 0 is filled in place with the current event on each firing;
								// the String arguments after it stay fixed.
								arguments[0] = event;
							}
							methodForAction.invoke(base, arguments);
						} catch (Exception exc) {
							// Both reflection failures and exceptions from the invoked method come
							// out as IllegalStateException.
							throw new IllegalStateException("Action runtime failure", exc);
						} finally {
							getBase().setControlDown(false);
							getBase().setDoubleClick(false);
						}
					}
				};
			} else {
				// A missing method is only logged. No action is registered, so buttons and items
				// that name it are disabled.
				LOGGER.warn("Missing action method '{}' - ignored.", name);
			}
		} else {
			name = ensure(visitable.getClazz());
			if (name != null) {
				try {
					// The class is loaded with this builder's class loader and created through its
					// public no-argument constructor.
					action = (Action) getClass().getClassLoader().loadClass(name).getConstructor().newInstance();
				} catch (ClassNotFoundException classNotFound) {
					LOGGER.warn("Missing action class '" + name + "' - ignored.", classNotFound);
				}
			}
		}

		if (action != null) {
			// Actions are registered under the description's name, not under the method or class
			// name.
			addAction(ensure(visitable.getName()), action);
		}
		return null;
	}

	@Override
	public Object visit(VisitableView visitable, Object data) throws Exception {

		String name = ensure(visitable.getName());
		// At top level, only the view matching the requested name is built; sibling views return
		// null.
		if (isTopLevel() && !getViewName().equals(name)) {
			return null;
		}
		// The constraints of a view apply to its panel when it is added to a parent container; a
		// top-level panel becomes the content pane and ignores them.
		Object constraints = visit((VisitableConstraints) visitable.getConstraints(), null);
		LayoutType layout = visitable.getLayout();
		// visit(VisitableLayout) always returns a BorderLayout, whatever the layout node holds.
		JPanel panel = (layout == null ? new JPanel() : new JPanel((LayoutManager) visit((VisitableLayout) layout, data)));

		if (name != null) {
			addWidget(name, panel);
		}
		if (isTopLevel()) {
			JFrame frame = buildOrGetAppFrame();
			frame.setContentPane(panel);
			String title = ensure(visitable.getTitle());
			if (title != null) {
				frame.setTitle(title);
			}
			int width = -1;
			int height = -1;
			// If width parses but height does not, height stays at -1. The screen check below then
			// replaces it with the default.
			try {
				width = Integer.parseInt(ensure(visitable.getWidth()));
				height = Integer.parseInt(ensure(visitable.getHeight()));
			} catch (NumberFormatException ignored) {
				logIgnoredException(ignored);
			}

			// ensure initial dimensions are compatible w/the current screen
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			// A negative size, or one larger than the screen, falls back to four fifths of the
			// screen. On 1920x1080, for example, that is 1536x864.
			if ((0 > width) || (width > screen.width)) {
				width = getDefaultMonitorWidth();
			}
			if ((0 > height) || (height > screen.height)) {
				height = getDefaultMonitorHeight();
			}

			// The origin is a placeholder; open centers the frame later.
			frame.setBounds(0, 0, width, height);

			// parseBoolean is true only for "true", ignoring case, so a missing value leaves the
			// frame non-resizable.
			boolean resizable = Boolean.parseBoolean(ensure(visitable.getResizable()));
			frame.setResizable(resizable);

			ImageIcon imageIcon = createImageIcon(ensure(visitable.getIcon()));
			if (imageIcon != null) {
				frame.setIconImage(imageIcon.getImage());
			}
			MenubarType menubar = visitable.getMenubar();

			if (menubar instanceof VisitableMenubar) {
				frame.setJMenuBar((JMenuBar) visit((VisitableMenubar) menubar, null));
			}
			// The frame is registered under the view name and replaces the panel registered under
			// that name above.
			addWidget(name, frame);
		} else if (data instanceof Container dataContainer) {
			addLayoutComponent(dataContainer, panel, constraints);
		}
		// Nested views are visited as non-top-level, so they become child panels instead of taking
		// over the frame. The flag is restored afterwards for the caller.
		boolean wasTopLevel = isTopLevel();
		setTopLevel(false);
		super.visit(visitable, panel);
		setTopLevel(wasTopLevel);
		return panel;
	}

	@Override
	public Object visit(VisitableLayout visitable, Object data) {
		return new BorderLayout();
	}

	@Override
	public Object visit(VisitableMenubar visitable, Object data) throws Exception {

		JMenuBar menubar = new JMenuBar();
		String name = ensure(visitable.getName());

		if (name != null) {
			addWidget(name, menubar);
		}
		// Children receive the menu bar as their parent, so top-level menus attach to it.
		super.visit(visitable, menubar);
		return menubar;
	}

	@Override
	public Object visit(VisitableMenu visitable, Object parent) throws Exception {

		JMenu menu = new JMenu();
		String name = ensure(visitable.getName());
		String text;

		if (name != null) {
			addWidget(name, menu);
		}
		text = ensure(visitable.getText());
		if (text != null) {
			menu.setText(text);
		}
		text = ensure(visitable.getMnemonic());
		if (text != null) {
			// Only the first character of the mnemonic text is used.
			menu.setMnemonic(text.charAt(0));
		}
		text = ensure(visitable.getAccelerator());
		if (text != null) {
			// KeyStroke.getKeyStroke returns null for text it cannot parse, and then no
			// accelerator is set.
			KeyStroke accelKeyStroke = KeyStroke.getKeyStroke(text);
			if (accelKeyStroke != null) {
				menu.setAccelerator(accelKeyStroke);
			}
		}
		// Children are visited before the menu is attached to its parent. An icon is applied only
		// to submenus inside another menu.
		super.visit(visitable, menu);
		if (parent instanceof JMenuBar menuBar) {
			menuBar.add(menu);
		} else if (parent instanceof JMenu parentMenu) {
			setMenuItemIcon(menu, ensure(visitable.getIcon()));
			parentMenu.add(menu);
		}
		// Returns its parent rather than the new menu.
		return parent;
	}

	@Override
	public Object visit(VisitableItem visitable, Object parent) throws Exception {

		// CtrlMenuItem tracks control-down and double-click state for the invoked action
		CtrlMenuItem menuItem = new CtrlMenuItem();
		String name = ensure(visitable.getName());
		String text;

		if (name != null) {
			addWidget(name, menuItem);
		}
		// Without a registered action of that name, the item is disabled. The action is set before
		// text and mnemonic, so explicit values from the description override those taken from the
		// action.
		setMenuItemAction(menuItem, ensure(visitable.getAction()));
		setMenuItemIcon(menuItem, ensure(visitable.getIcon()));

		text = ensure(visitable.getText());
		if (text != null) {
			menuItem.setText(text);
		}
		text = ensure(visitable.getMnemonic());
		if (text != null) {
			menuItem.setMnemonic(text.charAt(0));
		}
		text = ensure(visitable.getAccelerator());
		if (text != null) {
			KeyStroke accelKeyStroke = KeyStroke.getKeyStroke(text);
			if (accelKeyStroke != null) {
				menuItem.setAccelerator(accelKeyStroke);
			}
		}
		// An item whose parent is not a JMenu is built and registered but not added anywhere.
		if (parent instanceof JMenu menu) {
			menu.add(menuItem);
		}
		return null;
	}

	@Override
	public Object visit(VisitableToolbar visitable, Object parent) throws Exception {

		if (parent instanceof Container parentContainer) {
			JToolBar toolbar = new JToolBar();
			String name = ensure(visitable.getName());

			if (name != null) {
				addWidget(name, toolbar);
			}
			// Any property change, including orientation, re-runs the listener. It turns
			// separators across the bar: on a horizontal bar each becomes vertical, 2 pixels wide
			// and as tall as the bar, and the reverse for a vertical bar.
			toolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
			toolbar.setFloatable(false);
			toolbar.addPropertyChangeListener((PropertyChangeEvent evt) -> {
				JToolBar toolBar = (JToolBar) evt.getSource();
				Dimension dimension;
				for (Component component : toolBar.getComponents()) {
					if (component instanceof JSeparator separator) {
						if (toolBar.getOrientation() == SwingConstants.HORIZONTAL) {
							separator.setOrientation(SwingConstants.VERTICAL);
							dimension = new Dimension(2, toolBar.getPreferredSize().height);
							separator.setMaximumSize(dimension);
						} else {
							separator.setOrientation(SwingConstants.HORIZONTAL);
							dimension = new Dimension(toolBar.getPreferredSize().width, 2);
							separator.setMaximumSize(dimension);
						}
					}
				}
			});
			Object constraints = visit((VisitableConstraints) visitable.getConstraints(), null);
			// Children are added to the toolbar before the toolbar is added to its parent.
			super.visit(visitable, toolbar);
			addLayoutComponent(parentContainer, toolbar, constraints);
		}
		return null;
	}

	@Override
	public Object visit(VisitableDesktop visitable, Object parent) throws Exception {

		if (parent instanceof Container parentContainer) {
			JDesktopPane desktop = new ManagedDesktopPane();

			// Outline drag mode moves only an outline of an internal frame while it is dragged.
			desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
			String name = ensure(visitable.getName());
			if (name != null) {
				addWidget(name, desktop);
			}
			Color color;
			String background = ensure(visitable.getBackground());
			color = colorForName(background);
			if (color != null) {
				desktop.setBackground(color);
			}
			Object constraints = visit((VisitableConstraints) visitable.getConstraints(), null);
			// The desktop sits in the center of a bordered wrapper panel, and the constraints
			// apply to that wrapper.
			JPanel panel = new JPanel(new BorderLayout(0, 0));
			panel.add(desktop, BorderLayout.CENTER);
			panel.setBorder(BorderFactory.createLoweredBevelBorder());
			addLayoutComponent(parentContainer, panel, constraints);
		}
		return null;
	}

	@Override
	public Object visit(VisitableBlip visitable, Object data) throws Exception {

		if (data instanceof Container dataContainer) {
			Blip blip = new Blip();
			Color color;
			Dimension dimension;

			// Fixed 16x16 preferred size. When the foreground name is missing or not recognized,
			// the color defaults to RGB 153,153,204.
			dimension = new Dimension(16, 16);
			blip.setPreferredSize(dimension);
			blip.setOpaque(true);
			String name = ensure(visitable.getName());
			if (name != null) {
				addWidget(name, blip);
			}
			String val = ensure(visitable.getTooltip());
			if (val != null) {
				blip.setToolTipText(val);
			}
			String str = ensure(visitable.getForeground());
			color = colorForName(str);
			if (color == null) {
				color = new Color(153, 153, 204);
			}
			blip.setForeground(color);
			Object constraints = visit((VisitableConstraints) visitable.getConstraints(), null);
			addLayoutComponent(dataContainer, blip, constraints);
		}
		return null;
	}

	@Override
	public Object visit(VisitableButton visitable, Object parent) throws Exception {

		if (parent instanceof Container parentContainer) {
			JButton button = new JButton();
			String name;

			// The button draws no border or background until the pointer rolls over it. The change
			// listener paints the border only while the rollover flag is set.
			button.setFocusPainted(false);
			button.setBorderPainted(false);
			button.setContentAreaFilled(false);
			Insets insets = new Insets(0, 0, 0, 0);
			button.setMargin(insets);
			button.setRolloverEnabled(true);
			button.addChangeListener(event -> {
				JButton source = (JButton) event.getSource();
				source.setBorderPainted(source.getModel().isRollover());
			});
			name = ensure(visitable.getName());
			if (name != null) {
				addWidget(name, button);
			}
			Action action = getAction(ensure(visitable.getAction()));

			if (action != null) {
				button.setAction(action);
			} else {
				button.setEnabled(false);
			}
			String str = ensure(visitable.getIcon());
			if (str != null) {
				button.setIcon(createImageIcon(str));
			}
			str = ensure(visitable.getRolloverIcon());
			if (str != null) {
				ImageIcon icon = createImageIcon(str);
				// One rollover icon serves for both the pressed and the rollover state.
				button.setPressedIcon(icon);
				button.setRolloverIcon(icon);
			}
			str = ensure(visitable.getText());
			if (str != null) {
				button.setText(str);
				// Text is placed to the right of the icon and centered vertically.
				button.setHorizontalTextPosition(SwingConstants.RIGHT);
				button.setVerticalTextPosition(SwingConstants.CENTER);
			}
			str = ensure(visitable.getTooltip());
			if (str != null) {
				button.setToolTipText(str);
			}
			Object constraints = visit((VisitableConstraints) visitable.getConstraints(), null);
			addLayoutComponent(parentContainer, button, constraints);
		}
		return null;
	}

	@Override
	public Object visit(VisitableLabel visitable, Object parent) throws Exception {

		if (parent instanceof Container parentContainer) {
			JLabel label = new JLabel();
			String name;

			name = ensure(visitable.getName());
			if (name != null) {
				addWidget(name, label);
			}
			String str = ensure(visitable.getText());
			if (str != null) {
				label.setText(str);
			}
			str = ensure(visitable.getIcon());
			if (str != null) {
				label.setIcon(createImageIcon(str));
			}
			Object constraints = visit((VisitableConstraints) visitable.getConstraints(), null);
			// A label inside a menu is restyled to match menu items before it is added.
			if (parent instanceof JMenu) {
				alterStyleToMenuLabel(label);
			}
			addLayoutComponent(parentContainer, label, constraints);
		}
		return null;
	}

	/**
	 * Gives the label a menu's opacity, font and background, and pads it toward a standard menu
	 * item's height.
	 */
	private static void alterStyleToMenuLabel(JLabel label) {
		Dimension standardMenuItemSize = new JMenuItem().getPreferredSize();
		Dimension labelSize = label.getPreferredSize();
		// Half the height difference, rounded up and never negative. For example, an item 21 high
		// and a label 16 high give ceil(2.5) = 3, so the border is 3 on top and bottom, 1 on the
		// left and 0 on the right.
		int padPixels = (int) Math.max(0, Math.ceil((standardMenuItemSize.height - labelSize.height) / 2.0));
		JMenu sampleMenu = new JMenu();
		label.setOpaque(sampleMenu.isOpaque());
		label.setFont(sampleMenu.getFont());
		label.setBackground(sampleMenu.getBackground());
		label.setBorder(BorderFactory.createEmptyBorder(padPixels, padPixels / 2, padPixels, 0));
	}

	@Override
	public Object visit(VisitableSeparator visitable, Object parent) throws Exception {
		// The toolbar and menu cases come before the general Container case because they are
		// containers too. A toolbar separator is not registered by name.
		Component separator = switch (parent) {
			case JToolBar toolbar -> {
				toolbar.addSeparator();
				yield null;
			}
			case JMenu menu -> {
				menu.addSeparator();
				// addSeparator appends, so the last menu component is the separator just added.
				yield menu.getMenuComponent(menu.getMenuComponentCount() - 1);
			}
			case JPopupMenu menu -> {
				menu.addSeparator();
				yield menu.getComponent(menu.getComponentCount() - 1);
			}
			case Container parentContainer -> {
				JSeparator newSeparator = new JSeparator();
				parentContainer.add(newSeparator);
				yield newSeparator;
			}
			case null, default -> null;
		};

		if (separator != null) {
			String name = ensure(visitable.getName());
			if (name != null) {
				addWidget(name, separator);
			}
		}
		return null;
	}

	@Override
	public Object visit(VisitableBorder visitable, Object data) throws Exception {
		// NB - BorderLayout region names: 'Center', 'East', 'North', 'South', 'West' (& Pos: @see BorderLayout)
		final String region = (switch (visitable.getRegion()) {
			case "East" -> BorderLayout.EAST;
			case "North" -> BorderLayout.NORTH;
			case "South" -> BorderLayout.SOUTH;
			case "West" -> BorderLayout.WEST;
			default -> BorderLayout.CENTER;
		});
		return region;
	}

	private static void addLayoutComponent(Container container, Component component, Object constraints) {

		// Null constraints mean the container's default placement.
		if (constraints != null) {
			container.add(component, constraints);
		} else {
			container.add(component);
		}
	}

	private static Color colorForName(String name) {

		if (name == null) {
			return null;
		}
		// Matching ignores case. Unknown names give null, and callers then keep or pick a default.
		return switch (name.toLowerCase()) {
			case "black" -> Color.BLACK;
			case "blue" -> Color.BLUE;
			case "cyan" -> Color.CYAN;
			case "darkgray" -> Color.DARK_GRAY;
			case "gray" -> Color.GRAY;
			case "green" -> Color.GREEN;
			case "lightgray" -> Color.LIGHT_GRAY;
			case "magenta" -> Color.MAGENTA;
			case "orange" -> Color.ORANGE;
			case "pink" -> Color.PINK;
			case "red" -> Color.RED;
			case "white" -> Color.WHITE;
			case "yellow" -> Color.YELLOW;
			default -> null;
		};
	}

	public static void setLookAndFeel(String laf) {

		try {
			// On failure the exception is logged and the current look and feel stays in place.
			UIManager.setLookAndFeel(laf);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ignored) {
			logIgnoredException(ignored);
		}
	}

	public static void updateLookAndFeel(String laf, Component component) {

		try {
			UIManager.setLookAndFeel(laf);
			// Refreshes the existing component tree; this is skipped if setting the look and feel
			// fails.
			SwingUtilities.updateComponentTreeUI(component);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ignored) {
			logIgnoredException(ignored);
		}
	}

	private void setMenuItemAction(JMenuItem menuItem, String name) {

		Action action = getAction(name);

		if (action != null) {
			menuItem.setAction(action);
		} else {
			menuItem.setEnabled(false);
		}
	}

	private void setMenuItemIcon(JMenuItem menuItem, String name) {
		menuItem.setIcon(createImageIcon(name));
	}

	void addWidget(String name, Component widget) {
		widgets.put(name, widget);
	}

	@Override
	public Object widgetAt(String name) {
		return widgets.get(name);
	}

	void addAction(String name, Action action) {
		actions.put(name, action);
	}

	public Action getAction(String name) {

		// A null name, or a name with no registered action, logs a warning and returns null.
		Action action = (name == null ? null : actions.get(name));

		if (action == null) {
			LOGGER.warn("Missing action '{}' - ignored.", name);
		}
		return action;
	}

	public static ImageIcon createImageIcon(String name, Class<?> clazz) {

		if (name == null) {
			return null;
		} else {
			// Class.getResource resolves a relative name against the class's package; a leading
			// slash makes it absolute. A missing resource or a failing icon constructor gives
			// null.
			URL url = clazz.getResource(name);

			if (url != null) {
				try {
					return (new ImageIcon(url));
				} catch (Exception ignored) {
					logIgnoredException(ignored);
				}
			}
		}
		return null;
	}

	public ImageIcon createImageIcon(String name) {
		// Icons are resolved relative to the model's class, not the builder's.
		return createImageIcon(name, getBase().getClass());
	}

	private static void centerFrame(JFrame frame) {

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension comp = frame.getSize();

		// For example, a 1536x864 frame on a 1920x1080 screen is placed at (192, 108).
		frame.setLocation((screen.width - comp.width) / 2, (screen.height - comp.height) / 2);
	}

	private static int getScreenWidth() {
		int width = 800; // fallback when the screen size is unavailable

		// If the toolkit throws, for example without a display, the 800 fallback is kept and the
		// error is logged at debug level.
		try {
			width = Toolkit.getDefaultToolkit().getScreenSize().width;
		} catch (Throwable throwable) {
			LOGGER.debug("", throwable);
		}
		return width;
	}

	private static int getScreenHeight() {
		int height = 600; // fallback when the screen size is unavailable

		try {
			height = Toolkit.getDefaultToolkit().getScreenSize().height;
		} catch (Throwable throwable) {
			LOGGER.debug("", throwable);
		}
		return height;
	}

	private static int getDefaultMonitorWidth() {
		// Multiplying before dividing keeps integer precision; for example, 1366 gives 5464 / 5 =
		// 1092.
		return (4 * getScreenWidth() / 5);
	}

	private static int getDefaultMonitorHeight() {
		return (4 * getScreenHeight() / 5);
	}

}
