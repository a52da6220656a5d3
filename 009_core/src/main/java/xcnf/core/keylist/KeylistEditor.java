/*
 * Builds a combo box for editing a cell, filled with the valid keys of a named keylist that is
 * fetched through the view context on each request, and renders each key as its keylist text.
 * setParams has to be called first, since getMaskCellEditorComponent looks the keylist up by the
 * name it stores.
 */
package xcnf.core.keylist;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.model.ViewModel;

/**
 * Edits a keylist column (EDITOR_PARAMS: the SL_NAME) with a combo box of the keylist's keys,
 * shown as their texts; the selected item is the key.
 */
public class KeylistEditor implements Editor<JComboBox<Object>> {
    private final ViewContext context;
    private String keylistName;

    @ConfigurableConstructor
    public KeylistEditor(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) final ViewContext context) {
        this.context = context;
    }

    public void setParams(final String params) {
        keylistName = params.trim();
    }

    @Override
    public JComboBox<Object> getMaskCellEditorComponent(final ViewModel model, final Object value, final boolean selectMode, final int row,
            final int column) {
        final Keylist<Object, Object> keylist = ViewContexts.getKeylist(context, keylistName);
        final JComboBox<Object> box = new JComboBox<>();
        // The leading null item lets the user empty the cell; the renderer shows it as a blank.
        box.addItem(null);
        keylist.getValidKeys().forEach(box::addItem);
        // A current value that is no longer among the valid keys is appended, so the box can still
        // select and show it.
        if (value != null && !keylist.getValidKeys().contains(value)) {
            box.addItem(value);
        }
        box.setSelectedItem(value);
        box.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object key, final int index, final boolean selected,
                    final boolean focus) {
                // Falls back to the key's own string when the keylist has no text for it.
                final String text = key == null ? " " : Objects.toString(keylist.getValue(key), key.toString());
                return super.getListCellRendererComponent(list, text, index, selected, focus);
            }
        });
        return box;
    }
}
