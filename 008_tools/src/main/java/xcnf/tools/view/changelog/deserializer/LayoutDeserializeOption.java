package xcnf.tools.view.changelog.deserializer;

/**
 * Which layouts are stored.
 */
public enum LayoutDeserializeOption implements DeserializeOption {
    /** Those of all profiles. */
    ANY
}
