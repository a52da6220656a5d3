/*
 * Clears the linked detail panes in the master panel's horizontal tab pane after a commit so they
 * load again, and refreshes only the tab that is selected. updateBeforeStore records the model's
 * modified flag and updateAfterCommit reads it, so the store callback must run before the commit
 * callback. Subclasses can turn off the modified check or pick a different master panel.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import java.util.Objects;

import xcnf.core.view.form.pane.LinkPane;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

public abstract class AbstractDetailPanelsUpdater extends UpdaterAdapter {
	
	private boolean modified;
	
	private ViewPanel modelPanel;
	
	private MaskPane selectedPane;
	
	@Override
	public void updateBeforeStore(final ViewModel model) {
		this.modified = model.isModified();
	}
	
	@Override
	public void updateAfterCommit(final ViewModel model) throws UpdaterException {
		// With the default checkModified, a commit after an unmodified store leaves every pane as
		// it is.
		if (checkModified() && !this.modified) {
			return;
		}
		this.modelPanel = model.getViewPanel();
		final ViewPanel masterPanel = getMasterPanel(model, this.modelPanel);
		if (masterPanel != null) {
			final XTabbedPane tabbedPane = masterPanel.getHorizontalTabbedPane();
			final int selectedIndex = tabbedPane.getSelectedIndex();
			// A negative index means no tab is selected, so handle refreshes none of the panes.
			this.selectedPane = selectedIndex < 0 ? null : tabbedPane.getMaskPaneAt(selectedIndex);
			tabbedPane.getMaskPanes().filter(LinkPane.class::isInstance)
			.map(LinkPane.class::cast)
			.forEach(this::handle);
		}
	}
	
	protected boolean checkModified() {
		return true;
	}
	
	protected void handle(final LinkPane pane) {
		// The pane that embeds the panel just committed keeps its state.
		if (Objects.equals(this.modelPanel, pane.getEmbeddedViewPanel())) {
			/* aktuelles pane, nicht anfassen.. */
			return;
		}
		pane.clear();
		if (pane.equals(this.selectedPane)) {
			pane.doRefresh(true);
		}
	}
	
	protected ViewPanel getMasterPanel(final ViewModel model, final ViewPanel panel) {
		return panel == null ? null : panel.getMaster();
	}
	
}
