package xcnf.core.view.column;

import java.text.ParseException;
import java.util.Objects;

import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;

/**
 * A column storing Integer keys of a keylist (TYPE_PARAMS: its SL_NAME) and showing their texts.
 */
public class ColumnDescKeylist extends AbstractColumnDesc {
    private String keylistName;

    @Override
    public void parseParams() {
        keylistName = getTypeParams() == null ? null : getTypeParams().trim().split("[\\s:]+")[0];
    }

    @Override
    public Class<?> getColumnClass() {
        return Integer.class;
    }

    @Override
    protected Object toValue(final Object value) throws ParseException {
        return ColumnDescs.toInteger(value);
    }

    public String getKeylistName() {
        return keylistName;
    }

    public <K, V> Keylist<K, V> getKeylist() {
        return ViewContexts.getKeylist(getViewContext(), keylistName);
    }

    /** The key's text, the key itself when the keylist lacks it. */
    @Override
    public String getText(final Object value) {
        return value == null ? "" : Objects.toString(getKeylist().getValue(value), value.toString());
    }
}
