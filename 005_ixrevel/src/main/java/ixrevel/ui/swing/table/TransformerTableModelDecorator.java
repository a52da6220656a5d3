/*
 * Passes each value read from the wrapped model through a function kept per column index; columns
 * are not shifted, so the index names the wrapped column too.
 */
package ixrevel.ui.swing.table;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.swing.table.TableModel;

/**
 * Shows each value through the transformer set for its column; a column without one shows the
 * value as it is.
 */
public class TransformerTableModelDecorator<T extends TableModel> extends TableModelDecorator<T> {

    private static final long serialVersionUID = 1L;

    private final Map<Integer, Function<?, ?>> transformers = new HashMap<>();

    public TransformerTableModelDecorator() {
    }

    public TransformerTableModelDecorator(final T tableModel) {
        super(tableModel);
    }

    public void setTransformer(final int columnIndex, final Function<?, ?> transformer) {
        // Putting null makes the column show raw values again; the structure change makes views
        // re-read every column.
        transformers.put(columnIndex, transformer);
        fireTableStructureChanged();
    }

    public Function<?, ?> getTransformer(final int columnIndex) {
        return transformers.get(columnIndex);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // The cast is unchecked: the function must accept whatever that column holds.
        final Function<Object, ?> transformer = (Function<Object, ?>) getTransformer(columnIndex);
        final Object value = super.getValueAt(rowIndex, columnIndex);
        return transformer == null ? value : transformer.apply(value);
    }
}
