package xcnf.tools.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.Border;

import xcnf.core.Global;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.CtrlButton;
import xcnf.core.swing.SwingUtilities;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

import de.priletia.uis.xfw.gui.window.WindowsListManager;

/**
 * main application frame for XCNF-View based admin viewer.
 *
 *
 */
final class MainFrame extends AbstractMainFrame {
  private static final long serialVersionUID = 1L;

  /** color of the menu panel on the left side of the app */
  private static final Color COLOR = new Color(180, 255, 255);

  /** view context for this main frame */
  private final transient ViewContext context;

  /** contains menu buttons */
  private final JPanel viewButtonPanel = new JPanel();

  /** window menu */
  private JMenu windowMenu;

  /**
   * main window constructor.
   *
   * @param ctx view context
   * @param title window title
   */
  MainFrame(final ViewContext ctx, final String title) {
    super();

    context = ctx;

    // Must precede makeMenuBar, because windowMenu is only created in initComponents.
    initComponents();

    setTitle(title);
    initButtons();
    setJMenuBar(makeMenuBar());
    // pack sizes the frame from preferred sizes, such as the desktop's 700x550; fitToScreen later
    // replaces these bounds.
    pack();
  }

  /**
   * create central menu bar
   *
   * @return constructed menu bar
   */
  private JMenuBar makeMenuBar() {
    final JMenuBar menuBar = new JMenuBar();
    // The glue ahead of the window menu pushes it to the right end of the bar.
    menuBar.add(Box.createHorizontalGlue());
    menuBar.add(windowMenu);
    return menuBar;
  }

  private void initComponents() {
    final JPanel leftPanel = new JPanel(new BorderLayout());
    viewButtonPanel.setBackground(COLOR);

    {
      final Border emptyBorder = SwingUtilities.createEmptyBorder(1);
      viewButtonPanel.setBorder(emptyBorder);
    }

    viewButtonPanel.setLayout(new VerticalFlowLayout());
    leftPanel.add(viewButtonPanel, BorderLayout.CENTER);
    final Container panel = this.getContentPane();
    panel.setLayout(new BorderLayout());

    final JDesktopPane desktop = new JDesktopPane();
    desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
    desktop.setPreferredSize(new Dimension(700, 550));
    desktop.setBackground(Color.LIGHT_GRAY);

    windowMenu = new JMenu("Fenster"); //$NON-NLS-1$

    final JMenuItem menuItem = new JMenuItem("Anordnen..."); //$NON-NLS-1$
    windowMenu.add(menuItem);
    final WindowsListManager windowsListManager = new WindowsListManager(desktop, windowMenu).init();
    menuItem.addActionListener(event -> windowsListManager.doArrange());

    panel.add(leftPanel, BorderLayout.WEST);
    panel.add(desktop, BorderLayout.CENTER);

    // Registered statically; MainAdmin.closeAll reads the internal frames from this desktop.
    XcnfInternalFrame.setDesktop(desktop);
    Global.setMainFrame(this);
  }

  /**
   * populate Cnf Panel, internally creates the needed default model
   */
  private void initButtons() {
    // Modell der Buttons besorgen
    final ViewModel model = buildCnfButtonModel();
    // Clearing first keeps a repeated call from doubling the buttons.
    viewButtonPanel.removeAll();

    // Anzahl der Buttons/Zeilen
    final int rows = model.getRowCount();

    // Buttons nach POS sortieren
    ViewModels.sort(model, "PANE_POS", true); //$NON-NLS-1$

    // Jeder Zeile in der Tabelle wird ein Button hinzugefügt
    for (int row = 0; row < rows; row++) {
      // Label der Buttons und die View des Buttons besorgen
      final String label = ViewModels.getValueAt(model, row, "BUTTON_LABEL", String.class); //$NON-NLS-1$
      // The view name travels as the action command and is read back in viewButtonAction.
      final String view = ViewModels.getValueAt(model, row, "VIEW_NAME", String.class); //$NON-NLS-1$

      // Button dem Panel hinzufügen
      final CtrlButton button = new CtrlButton();
      button.setText(label);
      button.setActionCommand(view);
      button.addActionListener(this::viewButtonAction);
      viewButtonPanel.add(button);
      viewButtonPanel.invalidate();
    }
    // A single validate after all buttons are added lays the panel out once.
    validate();
  }

  /**
   * called if the user presses one of the vertical menu buttons on the left
   * side of the app
   *
   * @param event button press event
   */
  private void viewButtonAction(final ActionEvent event) {
    // Only CtrlButton instances register this listener, so the cast holds.
    final CtrlButton ctrlButton = (CtrlButton) event.getSource();
    // ignore exec on double clicked buttons
    if (ctrlButton.isDoubleClick()) {
      return;
    }
    final String view = event.getActionCommand();
    final JInternalFrame frame = ViewFrameGenerator.generator(context) //
        .viewName(view) //
        .findMakeViewFrame(null, ctrlButton.isControlDown());
    frame.setVisible(true);
  }

  /**
   * build Default Button Model: reads the view model from the model structures
   *
   * @return generated default view model
   */
  private ViewModel buildCnfButtonModel() {
    // Rows must supply BUTTON_LABEL, VIEW_NAME and PANE_POS, which initButtons reads.
    return ViewModelGenerator.generator(context) //
        .viewName("XButton") //$NON-NLS-1$ // TODO constants
        .where("APP_NAME='Admin'") // TODO constants
        .generateViewModel();
  }
}
