package xcnf.tools.view.changelog.serializer;

/**
 * Which parameters {@link StandardSerializeOption#PARAMETER} writes.
 */
public enum ParameterSerializeOption implements SerializeOption {
    /** Those of all profiles. */
    ANY
}
