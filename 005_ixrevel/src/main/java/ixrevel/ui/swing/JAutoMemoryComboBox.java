package ixrevel.ui.swing;

/**
 * An editable memory combo box that remembers each value the user enters.
 */
public class JAutoMemoryComboBox<E> extends JMemoryComboBox<E> {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    public JAutoMemoryComboBox(final E[] items) {
        super(items);
        setEditable(true);
        addActionListener(event -> {
            if ("comboBoxEdited".equals(event.getActionCommand()) && getSelectedItem() != null) {
                addItem((E) getSelectedItem());
            }
        });
    }
}
