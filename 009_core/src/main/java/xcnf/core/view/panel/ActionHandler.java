package xcnf.core.view.panel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

import xcnf.core.view.ViewDesc;

/**
 * The actions cmd panels register with their view panel: each is enabled while the table selection
 * fits its mask and the view grants its accesses.
 */
public class ActionHandler {
    /** Mask bit: exactly one row is selected. */
    public static final int SINGLE = 0x04;
    /** Mask bit: whatever the selection. */
    public static final int ALWAYS = 0x10;
    /** Mask bit: at least one row is selected. */
    public static final int SELECTED = 0x40;

    /** What the view must grant (all of the listed; none = unrestricted). */
    public enum Access {
        UNRESTRICTED, EDITABLE, EXPORTABLE, IMPORTABLE
    }

    private record Entry(Action action, int mask, Access[] access) {
    }

    private final ViewPanel viewPanel;
    private final List<Entry> entries = new ArrayList<>();

    public ActionHandler(final ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    public void add(final Action action, final int mask, final Access... access) {
        entries.add(new Entry(action, mask, access));
        update();
    }

    /** The registered actions, in order (the context menu offers them). */
    public List<Action> getActions() {
        return entries.stream().map(Entry::action).toList();
    }

    /** Enables the actions for the current selection. */
    public void update() {
        final int selected = ViewPanels.getSelectedRowCount(viewPanel);
        for (final Entry entry : entries) {
            boolean enabled = (entry.mask() & ALWAYS) != 0 || (entry.mask() & SINGLE) != 0 && selected == 1
                    || (entry.mask() & SELECTED) != 0 && selected > 0;
            for (final Access access : entry.access()) {
                enabled &= granted(viewPanel.getViewDesc(), access);
            }
            entry.action().setEnabled(enabled);
        }
    }

    private static boolean granted(final ViewDesc desc, final Access access) {
        return switch (access) {
            case UNRESTRICTED -> true;
            case EDITABLE -> desc.isEditable();
            case EXPORTABLE -> desc.hasExportRight();
            case IMPORTABLE -> desc.hasImportRight();
        };
    }
}
