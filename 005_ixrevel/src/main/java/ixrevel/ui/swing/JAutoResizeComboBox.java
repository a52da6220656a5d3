package ixrevel.ui.swing;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A combo box whose popup is as wide as its widest item, however narrow the box itself is.
 */
public class JAutoResizeComboBox<E> extends JComboBox<E> {

    private static final long serialVersionUID = 1L;

    private boolean layingOut;

    public JAutoResizeComboBox(final ComboBoxModel<E> model) {
        super(model);
    }

    @Override
    public void doLayout() {
        layingOut = true;
        try {
            super.doLayout();
        } finally {
            layingOut = false;
        }
    }

    /** The popup takes its width from getSize(), so outside layout the widest item counts. */
    @Override
    public Dimension getSize() {
        final Dimension size = super.getSize();
        if (!layingOut) {
            final ListCellRenderer<? super E> renderer = getRenderer();
            final JList<E> list = new JList<>();
            for (int i = 0; i < getItemCount(); i++) {
                final int width = renderer.getListCellRendererComponent(list, getItemAt(i), i, false, false).getPreferredSize().width;
                size.width = Math.max(size.width, width + 20);
            }
        }
        return size;
    }
}
