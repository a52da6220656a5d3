package xcnf.core.keylist;

import java.util.HashMap;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;

/**
 * The keylists of a view context (one instance per context), loaded on first use.
 */
public final class KeylistManager {
    private final ViewContext context;
    private final Map<String, Keylist<?, ?>> keylists = new HashMap<>();

    KeylistManager(final ViewContext context) {
        this.context = context;
    }

    /** @throws IllegalArgumentException there is no keylist of that name */
    @SuppressWarnings("unchecked")
    public synchronized <K, V> Keylist<K, V> getKeylist(final String name) {
        Keylist<?, ?> keylist = keylists.get(name);
        if (keylist == null) {
            keylist = load(name);
            keylists.put(name, keylist);
        }
        return (Keylist<K, V>) keylist;
    }

    /** Reads the keylist anew, e.g. after its view's rows changed. */
    public synchronized void reloadKeylist(final String name) {
        keylists.put(name, load(name));
    }

    private Keylist<?, ?> load(final String name) {
        final Map<String, Object> row;
        try {
            row = context.getJdbcTemplate().queryForMap(
                    "select VIEW_NAME, KEY_COLUMN, VALUE_COLUMN, VALID_COLUMN from XCNF_KEYLIST where SL_NAME=?", name);
        } catch (final EmptyResultDataAccessException unknown) {
            throw new IllegalArgumentException("no keylist " + name, unknown);
        }
        return new Keylist<>(ViewModelGenerators.generateViewModel(context, (String) row.get("VIEW_NAME")),
                (String) row.get("KEY_COLUMN"), (String) row.get("VALUE_COLUMN"), (String) row.get("VALID_COLUMN"));
    }
}
