/*
 * Evaluates DipParser expressions against a one-row table. Column names are read as $NAME and the
 * bound cell as a bare $. Each case compares "type code: value", and errors are checked at parse
 * time (LexException) and at evaluation time (IllegalArgumentException).
 */
package xcnf.core.dip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import xcnf.core.parser.LexException;

class DipParserTest {

    @Test
    void expressionsParseAndEvaluateOnTheRow() throws LexException {
        final DefaultTableModel model = new DefaultTableModel(new Object[] {"EXPR_NR", "EXPR", "AMOUNT"}, 0);
        model.addRow(new Object[] {1L, "$", 4});
        final XcnfParams params = new XcnfParams(model);
        params.setRow(0);
        // Column 1 holds the string "$", so a bare $ yields it: "'n' + $AMOUNT + $" gives "n4$".
        params.setColumn(1);
        // "2147483647 + 1" gives 2147483648 with type 4 instead of wrapping negative. A null
        // operand makes the whole sum null, and an empty expression gives type 100 with a null
        // value.
        final String[][] cases = {
            {"1 + 2 * 3", "3: 7"},
            {"(1 + 2) * 3 % 5", "3: 4"},
            {"2147483647 + 1", "4: 2147483648"},
            {"$EXPR_NR * 2", "4: 2"},
            {"$AMOUNT / 8.0", "5: 0.5"},
            {"'n' + $AMOUNT + $", "6: n4$"},
            {"$AMOUNT > 3 ? upper('big') : 'small'", "6: BIG"},
            {"$AMOUNT = 4.0 and not (1 <> 1) || false", "2: true"},
            {"[1, 'x', null][1]", "6: x"},
            {"len([1, 2]) + len('abc')", "3: 5"},
            {"{a: {b: -2}}.a.b", "3: -2"},
            {"{a: 1}", "10: {a=1}"},
            {"nvl(null, 5) + null", "0: null"},
            {"", "100: null"},
        };
        for (final String[] test : cases) {
            final DipValue value = DipParser.parseExpr(test[0], params).evaluate(params);
            assertEquals(test[1], value.getType() + ": " + value.getValue(), test[0]);
        }
        assertEquals(DipValue.DATE, DipParser.parseExpr("date('2024-02-29')", params).evaluate(params).getType());

        // An incomplete expression, an unknown column and an nvl call with too few arguments are
        // all rejected while parsing.
        assertThrows(LexException.class, () -> DipParser.parseExpr("1 +", params));
        assertThrows(LexException.class, () -> DipParser.parseExpr("$NO_SUCH_COLUMN", params));
        assertThrows(LexException.class, () -> DipParser.parseExpr("nvl(1)", params));
        // Adding a boolean to a number, and indexing past the end of a one-element list, fail only
        // when evaluated.
        assertThrows(IllegalArgumentException.class, () -> DipParser.parseExpr("true + 1", params).evaluate(params));
        assertThrows(IllegalArgumentException.class, () -> DipParser.parseExpr("[1][2]", params).evaluate(params));
    }
}
