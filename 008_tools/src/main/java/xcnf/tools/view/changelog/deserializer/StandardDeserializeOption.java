package xcnf.tools.view.changelog.deserializer;

/**
 * How change logs are stored.
 */
public enum StandardDeserializeOption implements DeserializeOption {
    /** Do everything and report it, then roll it back. */
    DRY_RUN,
    /** Store the described layouts (of the default profile 0, all with {@link LayoutDeserializeOption#ANY}). */
    LAYOUT,
    /** Replace existing views (and layouts); else they are kept. */
    OVERRIDE
}
