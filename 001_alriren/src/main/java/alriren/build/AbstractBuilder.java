package alriren.build;

import jakarta.annotation.Nonnull;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import alriren.app.ApplicationModel;

/** AbstractBuilder.
 * A visitor that keeps user- and system-properties and expands
 * <code>${...}</code> property-references in visited values.
 */
public abstract class AbstractBuilder extends AbstractVisitor implements Builder {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractBuilder.class);

    /** Data-model of this builder. */
    private final ApplicationModel base;

    /** My Properties. */
    private final Properties properties = new Properties();

    /** User properties. */
    private final Properties userProperties = new Properties();

    /**
     * Order matters: user properties are loaded first, so the system properties copied next cannot
     * override keys from the resource bundle. base must be non-null, since its class names the
     * bundle.
     */
    protected AbstractBuilder(ApplicationModel base) {
        super();
        this.base = base;

        setUserProperties();
        setSystemProperties();
    }

    public final ApplicationModel getBase() {
        return base;
    }

    /** Register the visited property as user property. */
    @Override
    public Object visit(VisitableProperty visitable, Object data) throws Exception {
        // The name is trimmed and expanded as well; a null or blank name is skipped.
        final String name = ensure(visitable.getName());
        if (null != name) {
            final String value = ensure(visitable.getValue());
            if (value != null) {
                // A property declared in the markup overrides a system property with the same key.
                setUserProperty(name, value);
            }
        }
        return null;
    }

    @Override
    public Object visit(VisitableModel visitable, Object data) throws Exception {
        return null;
    }

    /** Visit the border of the given constraints, if any. */
    @Override
    public Object visit(VisitableConstraints constraints, Object data) throws Exception {
        if (null != constraints) {
            final BorderType border = constraints.getBorder();
            if (null != border) {
                // The cast selects the VisitableBorder overload of visit.
                return visit((VisitableBorder) border, data);
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see alriren.build.Builder#getProperty(java.lang.String)
     * @param key can be null. In that case a null value is returned
     * @return the property value (could be null if it is not registered)
     */
    @Override
    public String getProperty(String key) {
        // A null key yields null and still logs the warning.
        final String value = (null == key)
                ? null : (String) properties.get(key);

        if (null == value) {
            LOGGER.warn("Missing property '{}' - ignored.", key);
        }

        return value;
    }

    /** Trim the value and expand its property-references.
     * @param val value to resolve
     * @return null for null or blank value, otherwise the expanded value
     * @throws alriren.build.BuildException on malformatted value-pattern
     */
    public String ensure(final String val)
    throws alriren.build.BuildException {
        if (val == null) {
            return null;
        } else {
            // Using trim to get trailing white spaces removed.
            String   trimmedVal = val.trim();
            if(trimmedVal.isEmpty()) {
                return null;
            } else {
                // Expansion uses the properties set so far; references to keys not yet set are
                // kept literally as ${name}.
                return expandProperty(trimmedVal);
            }
        }
    }

    /**
     * Set property using provided <code>key</code> and <code>val</code>.
     * Do NOT change this MAY-BE-user-property if it exists
     *
     * @param key com­man­d-line prop­er­ty key.
     * @param val com­man­d-line prop­er­ty val­ue.
     */
    void setProperty(String key, String val) {
        // User properties win: a system value is stored only if the key is not already a user
        // property.
        if (null == userProperties.get(key)) {
            properties.put(key, val );
        }
    }

    /** Set user property using provided <code>key</code> and <code>val</code>.
     * Change any already existing property.
     *
     * @param key is a user-property-key.
     * @param val is a user-property-value.
     */
    void setUserProperty(String key, String val) {
        userProperties.put(key, val );
        // properties is the lookup map; userProperties only records which keys setProperty must
        // not overwrite.
        properties.put(key, val );
    }

    /** Expand property-references into its value and keep constants.
     *
     * @param value escaped value-pattern
     * @return expanded value
     * @throws alriren.build.BuildException on malformatted value-pattern
     */
    String expandProperty(String value)
    throws alriren.build.BuildException {
        try {
            return replaceProperties(value, properties);
        } catch (ParseException exc) {
            throw new BuildException( exc );
        }
    }

    /** Copy system properties, keeping existing user properties.
     */
    private void setSystemProperties() {
        final Properties sysProperties = System.getProperties();
        for (Map.Entry<Object, Object> entry : sysProperties.entrySet()) {
            setProperty(entry.getKey().toString(), entry.getValue().toString());
        }
    }

    private void setUserProperties() {

        try {
            // The bundle is named after the concrete model class's fully qualified name. A missing
            // bundle is logged at debug level and ignored.
            final ResourceBundle bundle = ResourceBundle.getBundle(base.getClass().getName());

            for (String key : bundle.keySet()) {
                setUserProperty(key, bundle.getString(key));
            }
        } catch (MissingResourceException ign) {
            logIgnoredException(ign);
        }
    }

    /**
     * Log ignored exception.
     *
     * @param ign Exception to be logged
     */
    protected static void logIgnoredException(Exception ign) {
        LOGGER.debug("ignored Exception", ign);
    }

    /** Use fragments and references from property-string to fill constants and property-values. */
    static String replaceProperties(String string, @Nonnull Map<Object, Object> properties)
    throws ParseException {
        if (string == null) {
            return null;
        }

        final List<Object> fragments = new ArrayList<>();
        final List<Object> propertyRefs = new ArrayList<>();
        // Example: "Hi ${user}!" gives fragments ["Hi ", null, "!"] and propertyRefs ["user"].
        parsePropertyString(string, fragments, propertyRefs);

        final StringBuilder buf = new StringBuilder();
        final Iterator<Object> i = propertyRefs.iterator();
        for (Object fragment : fragments) {
            if (null == fragment) {
                // propertyRefs holds one entry per null fragment, in the same order, so next()
                // never runs out.
                String propertyName = i.next().toString();
                // Unknown references are re-emitted with the trimmed name, e.g. "${ a }" becomes
                // "${a}".
                fragment = properties.containsKey(propertyName)
                        ? (String) properties.get(propertyName)
                        : "${" + propertyName + '}';
            }
            buf.append(fragment);
        }

        return buf.toString();
    }

    /** parse string to specific key and initialize fragemnt-list and property-reference-list.
     */
    static void parsePropertyString(@Nonnull String strArg,
            @Nonnull  Collection<Object> fragments,
            @Nonnull  Collection<Object> propertyRefs)
    throws ParseException {
        String str = strArg;

        int index = 0;

        int prev = 0;
        while ((index = str.indexOf('$', prev)) != -1) {
            if (index > 0) {
                // Literal text before the '$'. It may be empty when two references are adjacent,
                // as in "${a}${b}".
                fragments.add(str.substring(prev, index));
            }

            // Check for ${ sequence.
            if (index == (str.length() - 1)) {
                // A trailing lone '$' is kept literally.
                fragments.add("$");
                prev = index + 1;
                break;
            }
            else if (str.charAt(index + 1) != '{') {
                // "$$" escapes to a single "$"; any other "$x" is kept as both characters, e.g.
                // "a$$b$c" gives "a$b$c".
                if (str.charAt(index + 1) == '$') {
                    fragments.add("$");
                } else {
                    fragments.add(str.substring(index, index+2));
                }

                prev = index + 2;
            }
            else {
                // The first '}' after the '$' closes the reference, so references cannot nest. A
                // missing '}' fails with the offset of the '$'.
                final int end = str.indexOf('}', index);
                if (end == -1) {
                    throw new ParseException(str, index);
                }

                // The name is trimmed, so "${ user.home }" looks up "user.home".
                String value = str.substring(index + 2, end).trim();

                // A null fragment marks where the referenced value is inserted.
                fragments.add(null);
                propertyRefs.add(value);

                prev = end + 1;
            }
        }

        if (prev < str.length()) {
            fragments.add(str.substring(prev));
        }
    }
}
