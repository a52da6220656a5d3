package xcnf.tools.view.changelog.deserializer;

import java.util.Arrays;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Base of the deserializers storing one kind of a view's metadata rows.
 */
abstract class XcnfViewDeserializer {

    private final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer;

    XcnfViewDeserializer(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        this.changeLogDeserializer = changeLogDeserializer;
    }

    public XcnfDeserializer.ChangeLogDeserializer getChangeLogDeserializer() {
        return changeLogDeserializer;
    }

    protected JdbcTemplate getJdbcTemplate() {
        return changeLogDeserializer.getJdbcTemplate();
    }

    /** Each element twice in a row, as {@link xcnf.core.jdbc.query.Queries#matchesQueryOf} binds them. */
    protected static Object[] doubleElementsOf(final Object[] elements) {
        return Arrays.stream(elements).flatMap(element -> Arrays.asList(element, element).stream()).toArray();
    }

    protected static int[] doubleIntElementsOf(final int[] elements) {
        return Arrays.stream(elements).flatMap(element -> Arrays.stream(new int[] {element, element})).toArray();
    }
}
