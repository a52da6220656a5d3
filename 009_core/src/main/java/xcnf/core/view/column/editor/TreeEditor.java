/*
 * Builds a combo-box editor for the keys of a named keylist, listed in tree order and indented by
 * depth. setParams must run before a component is requested, because it fills the keylist name,
 * parent column and size fields. On each call, getMaskCellEditorComponent maps every key of the
 * keylist's base model to its parent key as text. addChildren then walks the valid keys
 * depth-first from the roots into an ordered key-to-depth map, which both fills the box and drives
 * its indenting renderer.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.view.model.ViewModel;

/**
 * Edits a treelist column (EDITOR_PARAMS: keylist name, the parent key column of the keylist's view,
 * width and height) with a combo box of the keys in tree order, indented by their depth; the item is
 * the key.
 */
public class TreeEditor implements Editor<JComboBox<Object>> {
    private final ViewContext context;
    private String keylistName;
    private String parentColumn;
    private int width;
    private int height;

    @ConfigurableConstructor
    public TreeEditor(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) final ViewContext context) {
        this.context = context;
    }

    public void setParams(final String params) {
        // The parts are separated by whitespace: "units parent 200 160" gives keylist units,
        // parent column parent, width 200 and height 160. A missing or non-numeric size stays 0,
        // which keeps the box's own size.
        final String[] parts = params.trim().split("\\s+");
        keylistName = parts[0];
        parentColumn = parts.length > 1 ? parts[1] : null;
        width = parts.length > 2 && parts[2].matches("\\d+") ? Integer.parseInt(parts[2]) : 0;
        height = parts.length > 3 && parts[3].matches("\\d+") ? Integer.parseInt(parts[3]) : 0;
    }

    @Override
    public JComboBox<Object> getMaskCellEditorComponent(final ViewModel model, final Object value, final boolean selectMode, final int row,
            final int column) {
        final Keylist<Object, Object> keylist = ViewContexts.getKeylist(context, keylistName);
        final ViewModel base = keylist.getBaseModel();
        // Without a parent column every parent is null, so all keys become roots at depth 0.
        final int parentIndex = parentColumn == null ? -1 : base.findColumn(parentColumn);
        final Map<String, String> parents = new HashMap<>();
        for (int i = 0; i < base.getRowCount(); i++) {
            // Keys and parents are compared as text, so a numeric key still matches a parent cell
            // holding the same digits.
            parents.put(String.valueOf(base.getValueAt(i, keylist.getKeyIndex())),
                    parentIndex < 0 ? null : Objects.toString(base.getValueAt(i, parentIndex), null));
        }
        final Map<Object, Integer> depths = new LinkedHashMap<>();
        addChildren(keylist.getValidKeys(), parents, null, 0, depths);
        final JComboBox<Object> box = new JComboBox<>();
        // The leading null item lets the cell be cleared; it renders as a single space.
        box.addItem(null);
        depths.keySet().forEach(box::addItem);
        // A value equal to no key but with the same text as one, for example Integer 5 against key
        // "5", selects that key. A value that matches nothing is appended, so the current entry
        // still shows.
        final Object sameText = value == null || depths.containsKey(value) ? value
                : depths.keySet().stream().filter(key -> String.valueOf(key).equals(String.valueOf(value))).findFirst().orElse(null);
        if (value != null && sameText == null) {
            box.addItem(value);
        }
        box.setSelectedItem(sameText == null ? value : sameText);
        box.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object key, final int index, final boolean selected,
                    final boolean focus) {
                // Each level adds three spaces, so a key at depth 2 gets six. An appended unknown
                // value has no depth and shows unindented. A key with no keylist value shows its
                // own text.
                final String text = key == null ? " "
                        : "   ".repeat(depths.getOrDefault(key, 0)) + Objects.toString(keylist.getValue(key), key.toString());
                return super.getListCellRendererComponent(list, text, index, selected, focus);
            }
        });
        if (width > 0) {
            box.setPreferredSize(new Dimension(width, box.getPreferredSize().height));
        }
        if (height > 0) {
            // Allows roughly 16 pixels per row, with at least 4 rows: height 160 gives 10 rows,
            // height 40 gives 4.
            box.setMaximumRowCount(Math.max(4, height / 16));
        }
        return box;
    }

    /** The keys whose parent is the given one (roots: none or an unknown parent), each followed by its subtree. */
    private static void addChildren(final List<Object> keys, final Map<String, String> parents, final String parent, final int depth,
            final Map<Object, Integer> depths) {
        for (final Object key : keys) {
            final String keyParent = parents.get(String.valueOf(key));
            // A parent that is not itself a key of the base model counts as none, so its children
            // become roots.
            final String known = keyParent != null && parents.containsKey(keyParent) ? keyParent : null;
            // The containsKey check stops a key listed twice from appearing twice or being walked
            // again.
            if (Objects.equals(known, parent) && !depths.containsKey(key)) {
                depths.put(key, depth);
                addChildren(keys, parents, String.valueOf(key), depth + 1, depths);
            }
        }
    }
}
