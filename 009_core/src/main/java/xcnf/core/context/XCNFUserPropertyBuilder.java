/*
 * Collects the user properties of a view context under three fixed keys, each setter overwriting
 * its earlier value; build returns an immutable copy, which ViewContextSupplier.on takes and from
 * which ViewContexts reads the Dienststelle back by the same key.
 */
package xcnf.core.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the user properties of a view context (application, access profile, Dienststelle).
 */
public final class XCNFUserPropertyBuilder {
    public static final String APPLICATION = "application";
    public static final String ACCESS_PROFILE = "accessProfile";
    public static final String DIENSTSTELLE = "dienststelle";

    private final Map<String, Object> properties = new HashMap<>();

    private XCNFUserPropertyBuilder() {
    }

    public static XCNFUserPropertyBuilder builder() {
        return new XCNFUserPropertyBuilder();
    }

    public XCNFUserPropertyBuilder application(final String application) {
        properties.put(APPLICATION, application);
        return this;
    }

    public XCNFUserPropertyBuilder accessProfile(final String accessProfile) {
        properties.put(ACCESS_PROFILE, accessProfile);
        return this;
    }

    public XCNFUserPropertyBuilder dienststelle(final String dienststelle) {
        properties.put(DIENSTSTELLE, dienststelle);
        return this;
    }

    /** Unset (null) values are left out. */
    public Map<String, Object> build() {
        // Map.copyOf throws on null values, so nulls are dropped first; a setter called with null
        // therefore also clears an earlier value of that key.
        properties.values().removeIf(java.util.Objects::isNull);
        return Map.copyOf(properties);
    }
}
