package xcnf.core.view.query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the annotation lines of a view query.
 */
public final class Annotations {
    static final Pattern LINE = Pattern.compile("--@(\\w+)[ \\t]*([^\\r\\n]*)");

    private Annotations() {
    }

    /** In order of appearance; none for a null query. */
    public static List<Annotation> parseAnnotationsOf(final String query) {
        final List<Annotation> annotations = new ArrayList<>();
        if (query != null) {
            final Matcher matcher = LINE.matcher(query);
            while (matcher.find()) {
                annotations.add(new Annotation(matcher.group(1).toLowerCase(), matcher.group(2).trim()));
            }
        }
        return annotations;
    }
}
