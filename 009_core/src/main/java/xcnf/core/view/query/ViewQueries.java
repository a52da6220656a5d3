package xcnf.core.view.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFProperties;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;

/**
 * Turns view query text into runnable SQL: ${name} placeholders filled from the context's
 * XCNFProperties, conditions and sort order put in.
 */
public final class ViewQueries {
    private static final Pattern MARK = Pattern.compile("'\\$\\{([\\w.]+)\\}'|\\$\\{([\\w.]+)\\}|\\?");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private ViewQueries() {
    }

    /**
     * Fills the placeholders: '${name}' (quoted) binds the property as text, ${name} binds a numeric
     * property as number and puts any other in as SQL text (e.g. "(1=1)"). A property that is not
     * set takes the default of a "param" annotation. Annotation lines are dropped.
     */
    public static ViewQuery resolveQueryParameters(final ViewContext context, final List<Annotation> annotations, final String template) {
        return resolve(context, annotations, Annotations.LINE.matcher(template).replaceAll(""), new Object[0]);
    }

    /** The query with the condition in its where clause and, if given, the order by replaced. */
    public static ViewQuery selectOf(final ViewContext context, final String query, final Condition condition, final String orderBy) {
        final String sql = insert(Annotations.LINE.matcher(query).replaceAll(""), condition.getTerm(), orderBy);
        return resolve(context, Annotations.parseAnnotationsOf(query), sql, condition.getValues());
    }

    /** '?' outside placeholders take the values in order. */
    static ViewQuery resolve(final ViewContext context, final List<Annotation> annotations, final String template, final Object[] values) {
        final XCNFProperties properties = context.getInstance(XCNFProperties.class);
        final List<Object> bindings = new ArrayList<>();
        final StringBuilder sql = new StringBuilder();
        final Matcher matcher = MARK.matcher(template);
        int next = 0;
        while (matcher.find()) {
            String replacement = "?";
            if (matcher.group(1) != null) {
                bindings.add(property(properties, annotations, matcher.group(1)));
            } else if (matcher.group(2) != null) {
                final String value = property(properties, annotations, matcher.group(2));
                if (value != null && NUMBER.matcher(value.trim()).matches()) {
                    bindings.add(new BigDecimal(value.trim()));
                } else {
                    replacement = String.valueOf(value);
                }
            } else {
                bindings.add(values[next++]);
            }
            matcher.appendReplacement(sql, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sql);
        return new ViewQuery(sql.toString(), bindings);
    }

    private static String property(final XCNFProperties properties, final List<Annotation> annotations, final String name) {
        final String value = properties.getProperty(name);
        if (value != null) {
            return value;
        }
        return annotations.stream()
                .filter(annotation -> "param".equals(annotation.name()) && annotation.value().startsWith(name + " "))
                .map(annotation -> annotation.value().substring(name.length()).trim())
                .findFirst().orElse(null);
    }

    /** Puts the term into the top-level where clause (a set operation is wrapped first). */
    static String insert(String sql, final String term, final String orderBy) {
        int[] clauses = clauses(sql);
        if (clauses[3] != 0) {
            sql = "select * from (" + sql + "\n) Q";
            clauses = clauses(sql);
        }
        String head = sql.substring(0, clauses[1]);
        String tail = sql.substring(clauses[1]);
        if (term != null) {
            head = clauses[0] < 0 ? head + "\nwhere " + term + "\n"
                    : head.substring(0, clauses[0]) + " (" + head.substring(clauses[0]) + "\n) and (" + term + ")\n";
        }
        if (orderBy != null && !orderBy.isBlank()) {
            tail = (clauses[2] < 0 ? tail : tail.substring(0, clauses[2] - clauses[1])) + "\norder by " + orderBy;
        }
        return head + tail;
    }

    /** End of the top-level "where" (-1), start of group/having/order (length), of "order" (-1), set operation (0/1). */
    private static int[] clauses(final String sql) {
        final int[] clauses = {-1, sql.length(), -1, 0};
        final Stream stream = new Stream(sql);
        int depth = 0;
        for (Symbol symbol = stream.nextSymbol(); symbol.getType() != Symbol.END; symbol = stream.nextSymbol()) {
            if (symbol.getType() == Symbol.LEFT_PAREN) {
                depth++;
            } else if (symbol.getType() == Symbol.RIGHT_PAREN) {
                depth--;
            } else if (depth == 0 && symbol.getType() == Symbol.IDENTIFIER) {
                switch (symbol.getText().toLowerCase()) {
                    case "where" -> clauses[0] = clauses[0] < 0 ? symbol.getPosition() + 5 : clauses[0];
                    case "group", "having", "order" -> {
                        clauses[1] = Math.min(clauses[1], symbol.getPosition());
                        clauses[2] = symbol.is("order") ? symbol.getPosition() : clauses[2];
                    }
                    case "union", "intersect", "minus", "except" -> clauses[3] = 1;
                    default -> {
                        // other words don't matter
                    }
                }
            }
        }
        return clauses;
    }
}
