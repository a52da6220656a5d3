package xcnf.tools.view.changelog.serializer;

/**
 * What is written beside the views' change logs.
 */
public enum IncludeSerializeOption implements SerializeOption {
    /** The list of the views written (.viewlist.xml). */
    LIST
}
