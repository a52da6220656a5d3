package xcnf.tools.sql;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

import xcnf.tools.sql.parser.PlSqlLexer;
import xcnf.tools.sql.parser.PlSqlParser;
import xcnf.tools.sql.parser.PlSqlParserBaseVisitor;

/**
 * Parsing of select queries and the base of the processors reading them.
 */
public final class SqlSelectQueryProcessors {

    private SqlSelectQueryProcessors() {
        // utility class
    }

    /**
     * Parses a select query.
     *
     * @throws IllegalArgumentException at the first syntax error
     */
    public static PlSqlParser.Sql_select_queryContext parseSelectQuery(final String sql) {
        final BaseErrorListener failOnError = new BaseErrorListener() {
            @Override
            public void syntaxError(final Recognizer<?, ?> recognizer, final Object offendingSymbol, final int line,
                    final int charPositionInLine, final String msg, final RecognitionException e) {
                throw new IllegalArgumentException("line " + line + ":" + charPositionInLine + " " + msg, e);
            }
        };
        final PlSqlLexer lexer = new PlSqlLexer(CharStreams.fromString(sql));
        lexer.removeErrorListeners();
        lexer.addErrorListener(failOnError);
        final PlSqlParser parser = new PlSqlParser(new CommonTokenStream(lexer));
        parser.removeErrorListeners();
        parser.addErrorListener(failOnError);
        return parser.sql_select_query();
    }


    /**
     * Visits the major select only: the query itself, not the subqueries of its WITH clause.
     */
    abstract static class AbstractPlSqlParserMajorSelectVisitor<T> extends PlSqlParserBaseVisitor<T> {

        @Override
        public T visitSql_select_query(final PlSqlParser.Sql_select_queryContext ctx) {
            return ctx.subquery().accept(this);
        }
    }
}
