package xcnf.core.parser;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * Splits a select statement into its top-level clauses (select, from, where, group by, having,
 * order by); keywords inside parentheses, strings and comments don't count.
 */
public final class SqlSplitter {

    private enum Clause {
        SELECT, FROM, WHERE, GROUP, HAVING, ORDER, UNION, INTERSECT, MINUS
    }

    /** Where a clause's keyword and content start and where the clause ends. */
    private record Part(int keywordStart, int contentStart, int end) {
    }

    private String sql = "";
    private final Map<Clause, Part> parts = new EnumMap<>(Clause.class);

    public void parseSql(final String statement) {
        sql = statement;
        parts.clear();
        final Stream stream = new Stream(statement);
        Clause current = null;
        int keywordStart = 0;
        int contentStart = 0;
        int depth = 0;
        for (Symbol symbol = stream.nextSymbol(); symbol.getType() != Symbol.END; symbol = stream.nextSymbol()) {
            if (symbol.getType() == Symbol.LEFT_PAREN) {
                depth++;
            } else if (symbol.getType() == Symbol.RIGHT_PAREN) {
                depth--;
            } else if (depth == 0 && symbol.getType() == Symbol.IDENTIFIER) {
                final Clause clause = clauseOf(symbol.getText());
                if (clause != null && !parts.containsKey(clause) && clause != current) {
                    if (current != null) {
                        parts.put(current, new Part(keywordStart, contentStart, symbol.getPosition()));
                    }
                    current = clause;
                    keywordStart = symbol.getPosition();
                    contentStart = symbol.getPosition() + symbol.getText().length();
                    if (clause == Clause.GROUP || clause == Clause.ORDER) {
                        final Symbol by = stream.nextSymbol();
                        contentStart = by.getPosition() + by.getText().length();
                    }
                }
            }
        }
        if (current != null) {
            parts.put(current, new Part(keywordStart, contentStart, statement.length()));
        }
    }

    private static Clause clauseOf(final String word) {
        try {
            return Clause.valueOf(word.toUpperCase(Locale.ROOT));
        } catch (final IllegalArgumentException notAClause) {
            return null;
        }
    }

    private String get(final Clause clause, final boolean withKeyword) {
        final Part part = parts.get(clause);
        return part == null ? null : sql.substring(withKeyword ? part.keywordStart() : part.contentStart(), part.end()).trim();
    }

    /** The select clause, with or without the keyword; null if there is none. */
    public String getSelect(final boolean withKeyword) {
        return get(Clause.SELECT, withKeyword);
    }

    /** The from clause, with or without the keyword; null if there is none. */
    public String getFrom(final boolean withKeyword) {
        return get(Clause.FROM, withKeyword);
    }
}
