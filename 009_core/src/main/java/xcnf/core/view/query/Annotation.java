package xcnf.core.view.query;

/**
 * A line "--@name value" of a view query: "before"/"after" give SQL run around the query,
 * "param" gives "name default" for a ${name} placeholder without property.
 */
public record Annotation(String name, String value) {
}
