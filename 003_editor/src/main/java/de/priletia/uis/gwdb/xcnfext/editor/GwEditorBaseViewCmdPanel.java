package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import xcnf.core.swing.XJButton;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * Basis-Klasse für spezialisierte CMD-Panels im GW-Editor.
 * Stellt den 'SAVE'-button bereit.
 *
 */
public class GwEditorBaseViewCmdPanel extends AbstractCmdPanel {
	private static final long serialVersionUID = 1L;

	/** Aktion um Datensatz/Dokument sofort abzuspeichern. */
	private final Action saveAct = new XCNFSaveAction() {
		private static final long serialVersionUID = 1L;
		@Override
		public ViewPanel getViewPanel() {
			return GwEditorBaseViewCmdPanel.this.getViewPanel();
		}
	};

	/**
	 * Creates a new panel for the given view.
	 *
	 * @param vPanel view to create this panel for.
	 */
	@ConfigurableConstructor
	public GwEditorBaseViewCmdPanel(
		@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)
			ViewPanel vPanel) {
		super(vPanel);
	}

	/**
	 * Liefert eine Referenz auf die 'Save'-action.
	 *
	 * @return zuständige action
	 */
	protected Action getSaveAction() {
		return saveAct;
	}

	/**
	 * Subclasses may replace this layout entirely. GwDokCmdPanel adds the save button only under a
	 * GW_MO master.
	 */
	public void init() {
		final JPanel jp = new JPanel();
		final JButton showButton = new XJButton(saveAct);
		jp.add(showButton);
		add(jp, BorderLayout.EAST);
	}
}
