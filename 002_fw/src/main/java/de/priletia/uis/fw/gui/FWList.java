/*
 * List that can switch into display-only mode. In that mode it still shows its items but ignores
 * new selections and uses the panel background colour.
 */
package de.priletia.uis.fw.gui;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * Liste, die sich auf reine Anzeige (ohne Auswahl) umschalten laesst.
 */
public class FWList<T> extends JList<T> {
    private static final long serialVersionUID = 1L;

    private boolean mDisplayOnly;

    public FWList(T[] items) {
        super(items);
        setSelectionModel(new DefaultListSelectionModel() {
            private static final long serialVersionUID = 1L;

            @Override
            public void setSelectionInterval(int index0, int index1) {
                // While in display-only mode, calls to set or add a selection interval are
                // dropped; clearing and removing still pass through.
                if (!mDisplayOnly) {
                    super.setSelectionInterval(index0, index1);
                }
            }

            @Override
            public void addSelectionInterval(int index0, int index1) {
                if (!mDisplayOnly) {
                    super.addSelectionInterval(index0, index1);
                }
            }
        });
    }

    public void setDisplayOnlyMode(boolean displayOnly) {
        mDisplayOnly = displayOnly;
        if (displayOnly) {
            // The existing selection is cleared here because the overrides only block new
            // selections.
            clearSelection();
        }
        setBackground(UIManager.getColor(displayOnly ? "Panel.background" : "List.background"));
    }
}
