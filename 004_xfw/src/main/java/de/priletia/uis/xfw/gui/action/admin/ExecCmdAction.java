/*
 * Opens a dialog in which the user picks or types an operating-system command, then splits it on
 * whitespace and starts it as a separate process. The last submitted command is kept in a static
 * field shared by all instances and is preselected next time. The two presets open Windows
 * Explorer or a new command window.
 */
package de.priletia.uis.xfw.gui.action.admin;

import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ExecCmdAction extends StandardAction {

	private static final long serialVersionUID = 8716182158429409631L;

	/*
	 * Constants.
	 */

	private static final String CMD_EXPLORE = "cmd /c explorer";
	private static final String CMD_COMMAND = "cmd /c start cmd";

	/*
	 * Members.
	 */

	private static String mPrevCommand = CMD_EXPLORE;

	/*
	 * Implementation.
	 */

	public ExecCmdAction() {
		super("Kommando ausführen");
	}

	public ExecCmdAction(String title) {
		super(title);
	}

	@Override
	protected void body(final ActionEvent event) {

		final Component comp = Functions.getComponent(event);
		// A new dialog is built for each action and preselects the text from mPrevCommand.
		new Dialog(Functions.getFrame(comp)).setVisible(true);
	}

	private final class Dialog extends DefaultDialog {

		private static final long serialVersionUID = 7256550646148976934L;

		/**
		 * The combo box is made editable, so the two presets are offered but any text may be
		 * entered.
		 */
		private final JComboBox<String> mCmdField = new JComboBox<>(new String[] { CMD_EXPLORE, CMD_COMMAND });

		public Dialog(final Window owner) {
			super(owner, "Kommandoeingabe", false, (byte) 3, true);

			mCmdField.setEditable(true);
			// Shows the previous command even when it is not one of the presets.
			mCmdField.setSelectedItem(mPrevCommand);

			JPanel inputPanel = new JPanel(new BorderLayout());
			inputPanel.add(mCmdField, BorderLayout.NORTH);

			setContent(inputPanel);

			getRootPane().setDefaultButton(getOkButton());

			setResizable(true);
			pack();

			setLocationRelativeTo(owner);
		}

		public void okClicked() {

			Component caller = getOkButton();

			try {
				String cmd = mCmdField.getSelectedItem().toString().trim();
				// Stored before the empty check, so an empty entry is remembered too and shows
				// next time.
				mPrevCommand = cmd;

				if (cmd.length() > 0) {

					// Splitting only on whitespace ignores quotes: 'cmd /c start "a b"' gives five
					// tokens, with the quote marks inside them.
					final StringTokenizer st = new StringTokenizer(cmd);
					final String[] cmdarray = new String[st.countTokens()];

					for (int i = 0; st.hasMoreTokens(); i++) {
						cmdarray[i] = st.nextToken();
					}

					// Starts the process without waiting for it. If exec throws, the dialog stays
					// open and the error is reported.
					Runtime.getRuntime().exec(cmdarray);
				}

				setVisible(false);
				dispose();

			} catch (Throwable t) {

				ErrorHandler.handle(t, Functions.getWindow(caller));
			}
		}

		@Override
		public void setVisible(final boolean v) {
			super.setVisible(v);

			if (v) {
				// Focus goes to the command field each time the dialog is shown.
				mCmdField.requestFocus();
			}
		}
	}
}
