package xcnf.core.keylist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.model.ViewModel;

/**
 * A keylist (XCNF_KEYLIST row): the rows of its view, KEY_COLUMN mapped to VALUE_COLUMN; rows whose
 * VALID_COLUMN is false are kept for their texts but offered no more.
 */
public final class Keylist<K, V> {
    private final ViewModel baseModel;
    private final int keyIndex;
    private final Map<String, V> values = new HashMap<>();
    private final List<K> validKeys = new ArrayList<>();

    @SuppressWarnings("unchecked")
    Keylist(final ViewModel baseModel, final String keyColumn, final String valueColumn, final String validColumn) {
        this.baseModel = baseModel;
        keyIndex = baseModel.findColumn(keyColumn);
        final int valueIndex = valueColumn == null ? keyIndex : baseModel.findColumn(valueColumn);
        final int validIndex = validColumn == null ? -1 : baseModel.findColumn(validColumn);
        for (int row = 0; row < baseModel.getRowCount(); row++) {
            final Object key = baseModel.getValueAt(row, keyIndex);
            values.put(String.valueOf(key), (V) baseModel.getValueAt(row, valueIndex));
            if (validIndex < 0 || baseModel.getValueAt(row, validIndex) == null || ColumnDescs.flag(baseModel.getValueAt(row, validIndex))) {
                validKeys.add((K) key);
            }
        }
    }

    public ViewModel getBaseModel() {
        return baseModel;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    /** The text of the key (numbers match whatever their type), null if unknown. */
    public V getValue(final Object key) {
        return values.get(String.valueOf(key));
    }

    /** The keys to offer, in row order. */
    public List<K> getValidKeys() {
        return validKeys;
    }
}
