package xcnf.tools.view.changelog.serializer;

/**
 * An option of the {@link XcnfSerializer}.
 */
public interface SerializeOption {
}
