package xcnf.core.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named string properties of one view context, e.g. "dstid"; view queries refer to them.
 */
public class XCNFProperties {
    private final Map<String, String> properties = new ConcurrentHashMap<>();

    /** A null value removes the property. */
    public void setProperty(final String name, final String value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    public String getProperty(final String name) {
        return properties.get(name);
    }
}
