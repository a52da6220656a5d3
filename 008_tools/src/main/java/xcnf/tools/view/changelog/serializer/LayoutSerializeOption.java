package xcnf.tools.view.changelog.serializer;

/**
 * Which layouts {@link StandardSerializeOption#LAYOUT} writes.
 */
public enum LayoutSerializeOption implements SerializeOption {
    /** Those of all profiles. */
    ANY
}
