package de.priletia.uis.gwdb.xcnfext.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.panel.ViewPanel;

/**
 * Speichert sofort die Änderungen der Ansicht im sichtbaren Reiter samt ihrer Master- und
 * Detail-Ansichten.
 */
public class XCNFSaveAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public XCNFSaveAction() {
		super("Speichern");
	}

	/**
	 * Die zu speichernde Ansicht; hier die des ausgewählten Fensters.
	 *
	 * @return Panel oder null
	 */
	public ViewPanel getViewPanel() {
		final JInternalFrame frame = XcnfInternalFrame.getDesktop() == null ? null : XcnfInternalFrame.getDesktop().getSelectedFrame();
		return frame instanceof ViewFrame viewFrame ? viewFrame.getViewPanel() : null;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		executeOnVisibleTab(getViewPanel());
	}

	/**
	 * Speichert vom obersten Master der Ansicht an alle Änderungen (Fehler werden angezeigt).
	 *
	 * @param panel Ansicht im sichtbaren Reiter, null: nichts
	 */
	public void executeOnVisibleTab(final ViewPanel panel) {
		ViewPanel root = panel;
		while (root != null && root.getMaster() != null) {
			root = root.getMaster();
		}
		if (root != null) {
			root.doCommit();
		}
	}
}
