/*
 * Detail-panel updater that handles only the PAR_FEHLEND and NICHT_BEAUFTRAGT link panes and never
 * reports pending modifications.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import java.util.List;

import xcnf.core.view.form.pane.LinkPane;

public class GwMWGueteUpdater extends AbstractDetailPanelsUpdater {
    private static List<String> LINKS = List.of("PAR_FEHLEND", "NICHT_BEAUFTRAGT");

    @Override
    protected void handle(LinkPane pane) {
        String linkName = pane.getLinkName();
        if (LINKS.contains(linkName)) {
            super.handle(pane);
        }
    }

    @Override
    protected boolean checkModified() {
        return false;
    }
}
