/*
 * Tests the SQL splitting and parsing layer. SqlSplitter cuts one statement into clause texts.
 * SqlParser takes a query together with the JDBC metadata of its result and reads the tables and
 * select-list columns. The parser test runs the query on an in-memory H2 database in Oracle mode
 * to get real column types, and it calls parse() and then resolve() before reading any getter.
 */
package xcnf.core.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class SqlParserTest {

    @Test
    void splitterSplitsASelectIntoItsClauses() {
        final SqlSplitter splitter = new SqlSplitter();
        // The nested select stays inside the select clause, and the from clause keeps its trailing
        // line comment, so a keyword inside parentheses does not end a clause.
        splitter.parseSql("select a.X, (select max(Y) from T2 where T2.K = a.K) M\n"
                + "from T1 a, SCH.T3 b -- from here\nwhere a.K = b.K order by 1");
        assertEquals("a.X, (select max(Y) from T2 where T2.K = a.K) M", splitter.getSelect(false));
        assertEquals("select a.X, (select max(Y) from T2 where T2.K = a.K) M", splitter.getSelect(true));
        assertEquals("T1 a, SCH.T3 b -- from here", splitter.getFrom(false));
        // A statement with no select clause makes getSelect return null even when the keyword is
        // requested, so reusing the splitter drops the clauses of the earlier statement.
        splitter.parseSql("update T1 set X = 1");
        assertNull(splitter.getSelect(true));
    }

    @Test
    void parserReadsColumnsAndTablesOfASelect() throws Exception {
        // where 1=0 returns no rows, which is enough here because only the result's metadata is
        // read.
        final String query = "select distinct a.X, b.Z zed, a.X + 1 as calc, b.*, case a.K when 1 then 2 end from T1 a join T3 b on a.K = b.K where 1=0";
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:parser;MODE=Oracle")) {
            connection.createStatement().execute("create table T1(K int, X varchar2(20)); create table T3(K int, Z number(8,2))");
            final ResultSet result = connection.createStatement().executeQuery(query);
            final SqlParser parser = new SqlParser(query, result.getMetaData());
            parser.parse();
            parser.resolve();
            assertEquals(List.of(new SqlTableDesc(null, "T1", "A"), new SqlTableDesc(null, "T3", "B")), parser.getTables());
            // Each column is keyed by its alias or by its column name, b.* expands to K and Z of
            // T3, and an unaliased expression is keyed by its upper-cased text, in select-list
            // order.
            assertEquals(List.of("X", "ZED", "CALC", "K", "Z", "CASE A.K WHEN 1 THEN 2 END"), List.copyOf(parser.getColumns().keySet()));
            final SqlColumnDesc zed = parser.getColumns().get("ZED");
            // Precision 8 and scale 2 come from the number(8,2) type of T3.Z, which is reached
            // through the alias zed and table alias B.
            assertEquals(List.of("Z", "B", "T3", 1, 8, 2), List.of(zed.getColumnName(), zed.getTableAlias(), zed.getTableName(),
                    zed.getColumnIndex(), zed.getPrecision().orElseThrow(), zed.getScale().orElseThrow()));
            assertEquals("a.X + 1", parser.getColumns().get("CALC").getColumnExpression());
            assertEquals("case a.K when 1 then 2 end", parser.getColumns().get("CASE A.K WHEN 1 THEN 2 END").getColumnExpression());
            assertEquals(20, parser.getColumns().get("X").getSize().orElseThrow());
            assertEquals("B", parser.getColumns().get("K").getTableAlias());
        }
        // Null metadata is enough here because parse() alone is expected to throw on the unclosed
        // parenthesis.
        assertThrows(LexException.class, () -> new SqlParser("select (a from t", null).parse());
    }
}
