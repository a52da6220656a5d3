/*
 * Adds command buttons to a panel that lists views. Open builds and shows a frame for the view
 * named in the selected row's VIEW_NAME. A second button reloads the XCNF_SL_COLUMN key list
 * through the context's KeylistManager. The panel listens to its own table's selection and enables
 * Open only when exactly one row is selected and that row has a VIEW_NAME.
 */
package xcnf.tools.view.panel.cmd;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.XJButton;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelKeyList extends AbstractCmdPanel implements ListSelectionListener {
    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 1L;

    // View: Action: Öffnen
    private JButton openButton;

    @ConfigurableConstructor
    public CmdPanelKeyList(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) final ViewPanel viewPanel) {
        super(viewPanel);
    }

    public void init() {
        final var buttonPanel = new JPanel();

        // Open stays enabled until the first selection event arrives, because valueChanged is the
        // only place that changes its state.
        this.openButton = new XJButton("Open");
        this.openButton.addActionListener(event -> openView());

        final JButton refreshButton = new XJButton("Columns-Schlüsselliste aktualisieren");
        refreshButton.addActionListener(event -> refreshColumnsKeylist());

        add(buttonPanel, BorderLayout.EAST);

        final var leftPanel = new JPanel();
        leftPanel.add(this.openButton);
        leftPanel.add(refreshButton);
        add(leftPanel, BorderLayout.WEST);

        // Registering this panel as the listener connects valueChanged to the table; without a
        // table, the Open button is never disabled.
        getViewPanel()
                .getOptionalJTable()
                .ifPresent(table -> {
                    table
                            .getSelectionModel()
                            .addListSelectionListener(this);
                });
    }

    /**
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public void valueChanged(final ListSelectionEvent event) {
        // Skips events fired while the selection is still adjusting, so the check runs once per
        // settled selection.
        if (event.getValueIsAdjusting()) {
            return;
        }
        boolean enabled = false;
        if (ViewPanels.getSelectedRowCount(getViewPanel()) == 1) {
            final ViewModel viewModel = getViewPanel().getViewModel();
            final Object viewName = ViewModels.getValueAt(viewModel, ViewPanels.selectedModelRowOf(getViewPanel()), "VIEW_NAME");
            if (viewName != null) {
                enabled = true;
            }
        }
        this.openButton.setEnabled(enabled);
    }

    // Private Methoden -------------------------------------------------------------------------

    /**
     * Opens the View selected in this view.
     */
    private void openView() {
        final ViewPanel viewPanel = getViewPanel();
        // Returns on an empty selection; with several rows selected, the row comes from
        // selectedModelRowOf, and in normal use the state set by valueChanged keeps the button to
        // the one-row case.
        if (ViewPanels.getSelectedRowCount(viewPanel) == 0) {
            return;
        }

        final int row = ViewPanels.selectedModelRowOf(viewPanel);
        final String viewName = ViewModels.getValueAt(viewPanel.getViewModel(), row, "VIEW_NAME", String.class);

        // Builds a frame for the named view from this panel's view context and shows it.
        final ViewFrame viewFrame = ViewFrameGenerator.generator(getViewContext()).viewName(viewName).generateViewFrame();
        viewFrame.setVisible(true);
    }

    /**
     * Asks the context's shared KeylistManager to reload the column key list, so later lookups see
     * the reloaded entries.
     */
    private void refreshColumnsKeylist() {
        getViewPanel()
                .getViewContext()
                .getInstance(KeylistManager.class)
                .reloadKeylist("XCNF_SL_COLUMN");
    }
}
