/*
 * Parses select statements with SqlSelectQueryProcessors and checks the column descriptions that
 * SqlColumnDescs builds from them. Each column is reduced to one string, so a whole select list
 * can be compared in one step.
 */
package xcnf.tools.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import xcnf.core.parser.SqlColumnDesc;

class SqlColumnDescsTest {

    /** alias|column|table alias|expression of each column. */
    private static List<String> columnsOf(final String query) {
        // Fields that are not set print as "null", for example the table alias of an expression
        // column.
        return SqlColumnDescs.toColumnDescList(SqlSelectQueryProcessors.parseSelectQuery(query)).stream()
            .map(column -> column.getColumnAlias() + "|" + column.getColumnName() + "|" + column.getTableAlias() + "|"
                + column.getColumnExpression())
            .toList();
    }

    @Test
    void selectListGivesColumnsWithTablesAliasesAndExpressions() {
        // Unquoted names and aliases come out upper-cased, as in "a.NAME as Bez" giving
        // BEZ|NAME|A. A quoted "Mixed" keeps its case only in the expression. An expression
        // without an alias has no column or table, and the three-part name s.t.x gives all nulls.
        assertEquals(List.of("ID|ID|A|null", "BEZ|NAME|A|null", "*|null|B|null", "N0|null|null|nvl(b.N, 0)",
            "\"MIXED\"|\"MIXED\"|null|\"Mixed\"", "\"TEXT X\"|null|null|a.T || '-x'", "C|null|null|count(*) over (partition by a.ID)",
            "null|null|null|null", "K|null|null|case when a.ID > 1 then 1 end", "S|null|null|(select max(X) from Z)"),
            columnsOf("select a.ID, a.NAME as Bez, b.*, nvl(b.N, 0) N0, \"Mixed\", a.T || '-x' \"Text x\",\n"
                + " count(*) over (partition by a.ID) c, s.t.x, case when a.ID > 1 then 1 end k, (select max(X) from Z) s\n"
                + "from GW_A a left outer join GW_B b on a.ID = b.A_ID, GW_C c -- comment\n"
                + "where a.ID in (select ID from Z) and ${dstid} and c.X(+) = a.ID and a.D is not null and a.T like 'x%'\n"
                + "group by a.ID having count(*) > 1 order by 1, a.NAME desc nulls last"));
    }

    @Test
    void onlyTheMajorSelectAndItsFirstBranchCount() {
        // Only the outer select counts: the WITH clause's select and the branch after UNION ALL
        // add no columns.
        assertEquals(List.of("ONE|ONE|null|null"), columnsOf("with w as (select 1 X from dual) select one from w union all select 2 from dual"));
        assertEquals(List.of("*|null|null|null"), columnsOf("select * from T connect by prior ID = PID start with PID is null"));
    }
}
