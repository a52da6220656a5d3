/*
 * Runs a regression check of the expression parser over the rows selected in the view panel. Each
 * row's EXPR is parsed and evaluated twice, and both results are written back and compared with
 * EXPECTED_RES. A Test action is registered with the panel's action handler and bound to the
 * single button, so both routes end in doTest. Results are written as "Type: value" strings built
 * by getDipTypeString. NEW_SUCCESS is set true before each row and cleared on any mismatch.
 */
package xcnf.tools.view.panel.cmd;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.dip.DipNode;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.XcnfParams;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelDipTest extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(CmdPanelDipTest.class);

    @ConfigurableConstructor
    public CmdPanelDipTest(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) final ViewPanel viewPanel) {
        super(viewPanel);
    }

    /**
     * Builds the one-button UI. The same Action instance is shared by the action handler and the
     * button, so enabling or renaming it affects both.
     */
    public void init() {
        final JPanel buttonPanel = new JPanel();

        final Action test = new AbstractAction("Test") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent event) {
                CmdPanelDipTest.this.doTest();
            }
        };
        getViewPanel()
                .getActionHandler()
                .add(
                        test,
                        64);

        final JButton testButton = new XJButton();
        testButton.setAction(test);
        buttonPanel.add(testButton);

        add(buttonPanel, BorderLayout.CENTER);
    }

    private void doTest() {
        final ViewModel viewModel = getViewPanel().getViewModel();
        final XcnfParams params = new XcnfParams(viewModel);
        // newNode and lastExprNr carry state across the loop, so a parsed node can be reused by
        // later rows; -1 is only the starting value compared against the first row's EXPR_NR.
        DipNode newNode = null;
        long lastExprNr = -1;

        final int[] selected = ViewPanels.selectedModelRowsOf(this.getViewPanel());
        for (final int row : selected) {

            params.setRow(row);
            params.setColumn(ViewModels.findColumn(viewModel, "EXPR"));

            final long eNr = ViewModels.getValueAt(viewModel, row, "EXPR_NR", Long.class);
            // A change of EXPR_NR drops the cached node, so the next parse uses this row's EXPR.
            // Rows that follow with the same EXPR_NR keep evaluating the node parsed from the
            // first row of that run, and their own EXPR is not parsed. Example: selected rows with
            // EXPR_NR 7, 7, 8 are parsed only on the first and third rows.
            if (lastExprNr != eNr) {
                // reinit
                newNode = null;
                lastExprNr = eNr;
            }

            final String expectedResult = ViewModels.getValueAt(viewModel, row, "EXPECTED_RES", String.class);
            final String expr = ViewModels.getValueAt(viewModel, row, "EXPR", String.class);

            try {
                // The row is marked successful up front; any mismatch below or in the catch turns
                // it false, so one failing evaluation fails the whole row.
                ViewModels.setValueAt(viewModel, Boolean.TRUE, row, "NEW_SUCCESS");

                if (newNode == null) {
                    newNode = DipParser.parseExpr(expr, params);
                }

                // params was pointed at this row and the EXPR column above, so even a node reused
                // from an earlier row is evaluated against the current row.
                final DipValue newValue1 = newNode.evaluate(params);
                final String newRes1 = getDipTypeString(newValue1) + ": " + newValue1.getValue();
                ViewModels.setValueAt(viewModel, newRes1, row, "NEW_RES1");
                if (!Objects.equals(expectedResult, newRes1)) {
                    ViewModels.setValueAt(viewModel, Boolean.FALSE, row, "NEW_SUCCESS");
                }

                // Evaluating the same node a second time checks that a repeated evaluation gives
                // the same text. Both results must equal EXPECTED_RES, e.g. "Integer: 3".
                final DipValue newValue2 = newNode.evaluate(params);
                final String newRes2 = getDipTypeString(newValue2) + ": " + newValue2.getValue();
                ViewModels.setValueAt(viewModel, newRes2, row, "NEW_RES2");
                if (!Objects.equals(expectedResult, newRes2)) {
                    ViewModels.setValueAt(viewModel, Boolean.FALSE, row, "NEW_SUCCESS");
                }

            } catch (final Exception exc) {
                Loggers.logHandledThrowable(CmdPanelDipTest.logger, exc);
                // On a parse or evaluation failure the exception message becomes the result, so a
                // row whose EXPECTED_RES holds that exact message still succeeds. A null message
                // matches only an empty (null) expected value.
                final String result = exc.getMessage();
                ViewModels.setValueAt(viewModel, result, row, "NEW_RES1");
                ViewModels.setValueAt(viewModel, result, row, "NEW_RES2");

                if (!Objects.equals(expectedResult, result)) {
                    ViewModels.setValueAt(viewModel, Boolean.FALSE, row, "NEW_SUCCESS");
                }
            }

        }
    }

    /**
     * Maps the numeric type code from DipValue.getType to the label used in result strings; any
     * code not listed gives "unknown".
     */
    private static String getDipTypeString(final DipValue value) {
        switch (value.getType()) {
            case 0:
                return "null";
            case 2:
                return "Boolean";
            case 3:
                return "Integer";
            case 4:
                return "Long";
            case 5:
                return "Double";
            case 6:
                return "String";
            case 1:
                return "Date";
            case 10:
                return "Struct";
            case 11:
                return "Array";
            case 100:
                return "none";
            default:
                return "unknown";
        }
    }
}
