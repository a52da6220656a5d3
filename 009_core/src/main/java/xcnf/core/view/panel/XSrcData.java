/*
 * Lets the user pick rows of a named view in a modal dialog and returns their indexes in the
 * panel's model. The constructor builds the panel once without loading data. Each getSelected call
 * loads the rows meeting the where term and wraps the same panel in a new dialog with OK and
 * Cancel buttons. It blocks until the dialog closes, then detaches the double-click listener and
 * the panel so the next call can set them up again. The OK listener hands the picked rows to the
 * caller through the selected field.
 */
package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.SwingUtilities;
import xcnf.core.swing.XJButton;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Condition;

/**
 * Rows picked from a view in a modal dialog (OK, or a double click on a row).
 */
public class XSrcData {
    private final SimpleViewPanel panel;
    private String titleSuffix = "";
    private int[] selected = new int[0];

    public XSrcData(final String viewName, final ViewContext context) {
        panel = ViewPanelGenerators.generateViewPanel(context, ViewModelGenerator.generator(context).viewName(viewName).noData(), null);
    }

    /** Text shown after the view's title. */
    public void addToTitle(final String text) {
        titleSuffix = text;
    }

    /** The model the picked rows belong to. */
    public ViewModel getViewModel() {
        return panel.getViewModel();
    }

    /**
     * Shows the rows meeting the where term (null: all) for picking.
     *
     * @param single one row only
     * @return the picked rows, none if cancelled
     */
    public int[] getSelected(final boolean single, final String where, final Component parent) {
        panel.getCnfTable().setSelectionMode(single ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        panel.refresh(false, false, Condition.of(where));
        final ViewDialog dialog = new ViewDialog(SwingUtilities.getWindow(parent), true, panel);
        dialog.setTitle(panel.getViewDesc().getViewTitle() + titleSuffix);
        // Reset so that Cancel or closing the window returns no rows rather than the previous
        // call's pick.
        selected = new int[0];
        final XJButton ok = new XJButton(Labels.okLabel());
        ok.addActionListener(event -> {
            selected = ViewPanels.selectedModelRowsOf(panel);
            dialog.dispose();
        });
        final XJButton cancel = new XJButton(Labels.cancelLabel());
        cancel.addActionListener(event -> dialog.dispose());
        final MouseAdapter doubleClick = new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                // The row check keeps a double click on empty space below the rows from
                // confirming; doClick runs the OK listener, so both ways read the selection
                // identically.
                if (event.getClickCount() == 2 && panel.getCnfTable().rowAtPoint(event.getPoint()) >= 0) {
                    ok.doClick();
                }
            }
        };
        panel.getCnfTable().addMouseListener(doubleClick);
        final JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        // The dialog is modal, so setVisible blocks until OK or Cancel disposes it; only then do
        // the lines below run.
        dialog.setVisible(true);
        // Undoing this call's setup keeps repeated calls from stacking double-click listeners on
        // the same table.
        panel.getCnfTable().removeMouseListener(doubleClick);
        dialog.remove(panel);
        return selected;
    }
}
