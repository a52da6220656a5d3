package xcnf.tools.view.changelog.serializer;

/**
 * What a view's change log holds.
 */
public enum StandardSerializeOption implements SerializeOption {
    /** The view's definition: XCNF_VIEW, its columns, tables, keys, keylists, capabilities, properties and links. */
    VIEW,
    /** The view's layouts (of the default profile 0, all with {@link LayoutSerializeOption#ANY}). */
    LAYOUT,
    /** The view's parameters (of the default profile 0, all with {@link ParameterSerializeOption#ANY}). */
    PARAMETER,
    /** The column capabilities per profile (XCNF_COLUMN_CAP). */
    PIVOT,
    /** Only the named views; else also the detail views their links lead to. */
    FLAT
}
