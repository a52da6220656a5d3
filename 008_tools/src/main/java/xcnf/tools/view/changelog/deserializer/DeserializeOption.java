package xcnf.tools.view.changelog.deserializer;

/**
 * An option of the {@link XcnfDeserializer}.
 */
public interface DeserializeOption {
}
