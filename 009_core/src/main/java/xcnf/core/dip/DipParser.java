/*
 * Turns a DIP expression into a tree of DipNode lambdas by recursive descent, one method per
 * grammar level, each calling the next tighter level so that operator precedence follows call
 * depth. One symbol of lookahead lives in symbol and is advanced only by next, accept, acceptWord
 * and expect. Column names are resolved to indices once, while parsing; evaluation happens later,
 * once per row, when the nodes call the static helpers, which check operand types and throw
 * IllegalArgumentException on a mismatch.
 */
package xcnf.core.dip;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import xcnf.core.parser.LexException;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;

/**
 * Parser of DIP expressions, small expressions over the values of a table row:
 *
 * <pre>
 * expression := or ['?' expression ':' expression]
 * or         := and {('||' | OR) and}
 * and        := not {('&amp;&amp;' | AND) not}
 * not        := ('!' | NOT) not | comparison
 * comparison := sum [('=' | '==' | '!=' | '&lt;&gt;' | '&lt;' | '&lt;=' | '&gt;' | '&gt;=') sum]
 * sum        := product {('+' | '-') product}
 * product    := unary {('*' | '/' | '%') unary}
 * unary      := '-' unary | postfix
 * postfix    := primary {'.' name | '[' expression ']'}
 * primary    := number | 'string' | TRUE | FALSE | NULL | '$' [column] | function '(' [list] ')'
 *             | '(' expression ')' | '[' [list] ']' | '{' [name ':' expression {',' name ':' expression}] '}'
 * </pre>
 *
 * Whole numbers are Integer (Long if too big), others Double; '+' joins strings; arithmetic with
 * NULL gives NULL. Functions: nvl(a, b), len(x), upper(s), lower(s),
 * str(x), date('yyyy-MM-dd'), now(). An empty expression has the value NONE.
 */
public final class DipParser {
    private final Stream stream;
    /**
     * Used only at parse time to map "$NAME" to a column index; at evaluation the row comes in as
     * the node's argument.
     */
    private final XcnfParams params;
    /**
     * The lookahead symbol, read by the constructor before any grammar method runs, so every
     * method can inspect it before consuming it.
     */
    private Symbol symbol;

    private DipParser(final String expression, final XcnfParams params) {
        this.stream = new Stream(expression);
        this.params = params;
        this.symbol = stream.nextSymbol();
    }

    /** Parses the expression; "$NAME" columns are looked up in the parameters' table. */
    public static DipNode parseExpr(final String expression, final XcnfParams params) throws LexException {
        // A null expression is parsed like an empty one.
        final DipParser parser = new DipParser(expression == null ? "" : expression, params);
        // An empty expression yields a node that returns NONE for every row without parsing
        // anything.
        if (parser.symbol.getType() == Symbol.END) {
            return row -> DipValue.NONE_VALUE;
        }
        final DipNode node = parser.expression();
        // Trailing input is rejected, e.g. "1 2", or "a < b < c" where the second '<' is left over
        // because comparison is not chained.
        if (parser.symbol.getType() != Symbol.END) {
            throw new LexException("end of expression expected", parser.symbol);
        }
        return node;
    }

    /**
     * Returns the symbol just consumed, so callers can read its type or text after advancing.
     */
    private Symbol next() {
        final Symbol current = symbol;
        symbol = stream.nextSymbol();
        return current;
    }

    private boolean accept(final int type) {
        if (symbol.getType() == type) {
            next();
            return true;
        }
        return false;
    }

    private boolean acceptWord(final String word) {
        if (symbol.is(word)) {
            next();
            return true;
        }
        return false;
    }

    private void expect(final int type, final String what) throws LexException {
        if (!accept(type)) {
            throw new LexException(what + " expected", symbol);
        }
    }

    /**
     * The ternary is right-recursive, so "a ? b : c ? d : e" nests to the right; at run time only
     * the chosen branch is evaluated.
     */
    private DipNode expression() throws LexException {
        final DipNode condition = or();
        if (!accept(Symbol.QUESTION)) {
            return condition;
        }
        final DipNode then = expression();
        expect(Symbol.COLON, "':'");
        final DipNode otherwise = expression();
        return row -> bool(condition.evaluate(row)) ? then.evaluate(row) : otherwise.evaluate(row);
    }

    private DipNode or() throws LexException {
        DipNode left = and();
        // Java's || short-circuits, so the right operand is not evaluated when the left is true;
        // bool makes a NULL or non-Boolean operand throw.
        while (accept(Symbol.BARS) || acceptWord("OR")) {
            final DipNode first = left;
            final DipNode second = and();
            left = row -> DipValue.of(bool(first.evaluate(row)) || bool(second.evaluate(row)));
        }
        return left;
    }

    private DipNode and() throws LexException {
        DipNode left = not();
        while (accept(Symbol.AMPERSANDS) || acceptWord("AND")) {
            final DipNode first = left;
            final DipNode second = not();
            left = row -> DipValue.of(bool(first.evaluate(row)) && bool(second.evaluate(row)));
        }
        return left;
    }

    private DipNode not() throws LexException {
        // NOT recurses into itself, so "!!x" parses as two negations.
        if (accept(Symbol.BANG) || acceptWord("NOT")) {
            final DipNode operand = not();
            return row -> DipValue.of(!bool(operand.evaluate(row)));
        }
        return comparison();
    }

    private DipNode comparison() throws LexException {
        final DipNode left = sum();
        final int type = symbol.getType();
        // Every symbol type from EQUAL to GREATER_EQUAL counts as a comparison operator, so this
        // range check relies on the order of those Symbol constants.
        if (type < Symbol.EQUAL || type > Symbol.GREATER_EQUAL) {
            return left;
        }
        // The operator text is kept only for error messages; the type decides the comparison.
        final String operator = next().getText();
        final DipNode right = sum();
        return row -> compare(type, operator, left.evaluate(row), right.evaluate(row));
    }

    private DipNode sum() throws LexException {
        DipNode left = product();
        while (symbol.getType() == Symbol.PLUS || symbol.getType() == Symbol.MINUS) {
            // next() runs before product() as Java evaluates arguments left to right, so the
            // operator is consumed first; the loop makes operators left-associative, e.g. "10 - 3
            // - 2" gives (10-3)-2 = 5.
            left = binary(left, next().getType(), product());
        }
        return left;
    }

    private DipNode product() throws LexException {
        DipNode left = unary();
        while (symbol.getType() == Symbol.STAR || symbol.getType() == Symbol.SLASH || symbol.getType() == Symbol.PERCENT) {
            left = binary(left, next().getType(), unary());
        }
        return left;
    }

    private static DipNode binary(final DipNode left, final int operator, final DipNode right) {
        return row -> arithmetic(operator, left.evaluate(row), right.evaluate(row));
    }

    private DipNode unary() throws LexException {
        if (accept(Symbol.MINUS)) {
            final DipNode operand = unary();
            // Negation is computed as 0 minus the operand, so -NULL is NULL and "-2147483648"
            // stays Long: the literal parses as Long and an INTEGER 0 minus a LONG is not
            // narrowed.
            return row -> arithmetic(Symbol.MINUS, DipValue.of(0), operand.evaluate(row));
        }
        return postfix();
    }

    private DipNode postfix() throws LexException {
        // Postfix operators chain left to right, e.g. "$s.items[0].name".
        DipNode node = primary();
        while (true) {
            if (accept(Symbol.DOT)) {
                final DipNode struct = node;
                final String member = name();
                node = row -> member(struct.evaluate(row), member);
            } else if (accept(Symbol.LEFT_BRACKET)) {
                final DipNode array = node;
                final DipNode index = expression();
                expect(Symbol.RIGHT_BRACKET, "']'");
                node = row -> element(array.evaluate(row), index.evaluate(row));
            } else {
                return node;
            }
        }
    }

    private String name() throws LexException {
        if (symbol.getType() != Symbol.IDENTIFIER) {
            throw new LexException("name expected", symbol);
        }
        return next().getText();
    }

    private DipNode primary() throws LexException {
        // The symbol is consumed before the switch, so an error points at it, and END falls into
        // the default case as "value expected".
        final Symbol first = next();
        switch (first.getType()) {
            case Symbol.INTEGER -> {
                final long value = Long.parseLong(first.getText());
                // Literals that fit an int become Integer, others Long: "7" gives 7 as Integer,
                // "3000000000" a Long.
                return constant(value == (int) value ? (Object) (int) value : (Object) value);
            }
            case Symbol.DECIMAL -> {
                return constant(Double.valueOf(first.getText()));
            }
            case Symbol.STRING -> {
                return constant(first.unquoted());
            }
            case Symbol.DOLLAR -> {
                if (symbol.getType() != Symbol.IDENTIFIER) {
                    // A bare '$' with no column name reads index -1 of the row.
                    return row -> DipValue.of(row.getValue(-1));
                }
                final Symbol column = next();
                // A negative index means the column is unknown, reported now rather than at
                // evaluation.
                final int index = params.findColumn(column.getText());
                if (index < 0) {
                    throw new LexException("unknown column", column);
                }
                return row -> DipValue.of(row.getValue(index));
            }
            case Symbol.LEFT_PAREN -> {
                final DipNode inner = expression();
                expect(Symbol.RIGHT_PAREN, "')'");
                return inner;
            }
            case Symbol.LEFT_BRACKET -> {
                final List<DipNode> elements = list(Symbol.RIGHT_BRACKET, "']'");
                return row -> {
                    final List<Object> values = new ArrayList<>();
                    elements.forEach(element -> values.add(element.evaluate(row).getValue()));
                    return DipValue.of(values);
                };
            }
            case Symbol.LEFT_BRACE -> {
                return struct();
            }
            case Symbol.IDENTIFIER -> {
                return word(first);
            }
            default -> throw new LexException("value expected", first);
        }
    }

    private static DipNode constant(final Object value) {
        // The DipValue is built once and the same instance is returned for every row.
        final DipValue constant = DipValue.of(value);
        return row -> constant;
    }

    private List<DipNode> list(final int closing, final String what) throws LexException {
        final List<DipNode> elements = new ArrayList<>();
        // Handles the empty case "[]" or "()"; after a comma another expression is required, so a
        // trailing comma fails.
        if (!accept(closing)) {
            do {
                elements.add(expression());
            } while (accept(Symbol.COMMA));
            expect(closing, what);
        }
        return elements;
    }

    private DipNode struct() throws LexException {
        // LinkedHashMap keeps members in written order; a repeated name replaces the earlier
        // expression but keeps its first position.
        final Map<String, DipNode> members = new LinkedHashMap<>();
        if (!accept(Symbol.RIGHT_BRACE)) {
            do {
                final String member = name();
                expect(Symbol.COLON, "':'");
                members.put(member, expression());
            } while (accept(Symbol.COMMA));
            expect(Symbol.RIGHT_BRACE, "'}'");
        }
        return row -> {
            final Map<String, Object> values = new LinkedHashMap<>();
            members.forEach((member, node) -> values.put(member, node.evaluate(row).getValue()));
            return DipValue.of(values);
        };
    }

    /** TRUE, FALSE, NULL or a function call. */
    private DipNode word(final Symbol word) throws LexException {
        // Lower-casing makes TRUE, false, NULL and function names like NVL case-insensitive.
        final String name = word.getText().toLowerCase();
        switch (name) {
            case "true", "false" -> {
                return constant(Boolean.valueOf(name));
            }
            case "null" -> {
                return constant(null);
            }
            default -> {
                // a function call
            }
        }
        expect(Symbol.LEFT_PAREN, "'('");
        final List<DipNode> args = list(Symbol.RIGHT_PAREN, "')'");
        // Name and argument count are checked at parse time, so "len()" or "foo(1)" fails before
        // any row is evaluated.
        final int arity = switch (name) {
            case "now" -> 0;
            case "len", "upper", "lower", "str", "date" -> 1;
            case "nvl" -> 2;
            default -> throw new LexException("unknown function", word);
        };
        if (args.size() != arity) {
            throw new LexException(name + " takes " + arity + " argument(s)", word);
        }
        // Arguments are evaluated eagerly, so both nvl operands are computed even when the first
        // is not NULL.
        return row -> call(name, args.stream().map(arg -> arg.evaluate(row)).toList());
    }

    private static DipValue call(final String name, final List<DipValue> args) {
        return switch (name) {
            case "now" -> DipValue.of(new Date());
            // Only type NULL triggers the fallback; a NONE value is returned as it is.
            case "nvl" -> args.get(0).getType() == DipValue.NULL ? args.get(1) : args.get(0);
            // NULL stays NULL instead of becoming the text "null".
            case "str" -> DipValue.of(args.get(0).getValue() == null ? null : args.get(0).toString());
            case "len" -> switch (args.get(0).getValue()) {
                case final String s -> DipValue.of(s.length());
                case final List<?> l -> DipValue.of(l.size());
                case final Map<?, ?> m -> DipValue.of(m.size());
                // A null value lands here too, so len(NULL) throws.
                case null, default -> throw new IllegalArgumentException("len of " + typeName(args.get(0)) + " is not defined");
            };
            case "upper", "lower" -> {
                if (!(args.get(0).getValue() instanceof final String s)) {
                    throw new IllegalArgumentException(name + " needs a String, not " + typeName(args.get(0)));
                }
                yield DipValue.of("upper".equals(name) ? s.toUpperCase() : s.toLowerCase());
            }
            // word admits only "date" as the remaining name, so this branch always parses a date.
            default -> { // date
                try {
                    // The date becomes midnight in the system default time zone; a NULL argument
                    // turns into the text "null" and fails to parse.
                    yield DipValue.of(Date.from(LocalDate.parse(String.valueOf(args.get(0).getValue()))
                            .atStartOfDay(ZoneId.systemDefault()).toInstant()));
                } catch (final DateTimeParseException exc) {
                    throw new IllegalArgumentException("not a date (yyyy-MM-dd): " + args.get(0), exc);
                }
            }
        };
    }

    private static String typeName(final DipValue value) {
        return value.getValue() == null ? "null" : value.getValue().getClass().getSimpleName();
    }

    /**
     * NULL is not BOOLEAN, so a NULL condition in ?:, AND, OR or NOT throws rather than counting
     * as false.
     */
    private static boolean bool(final DipValue value) {
        if (value.getType() != DipValue.BOOLEAN) {
            throw new IllegalArgumentException("Boolean expected, not " + typeName(value));
        }
        return (Boolean) value.getValue();
    }

    private static DipValue arithmetic(final int operator, final DipValue left, final DipValue right) {
        // Concatenation is checked before NULL, so 'n=' + 3 gives "n=3" and 'a' + NULL gives
        // "anull".
        if (operator == Symbol.PLUS && (left.getType() == DipValue.STRING || right.getType() == DipValue.STRING)) {
            return DipValue.of(left.toString() + right);
        }
        if (left.getType() == DipValue.NULL || right.getType() == DipValue.NULL) {
            return DipValue.of(null);
        }
        if (!left.isNumber() || !right.isNumber()) {
            throw new IllegalArgumentException("arithmetic not defined for " + typeName(left) + " and " + typeName(right));
        }
        final Number a = (Number) left.getValue();
        final Number b = (Number) right.getValue();
        // Any Double operand makes the result Double, e.g. 7 / 2.0 = 3.5; division by zero here
        // yields Infinity or NaN instead of throwing.
        if (left.getType() == DipValue.DOUBLE || right.getType() == DipValue.DOUBLE) {
            final double x = a.doubleValue();
            final double y = b.doubleValue();
            return DipValue.of(switch (operator) {
                case Symbol.PLUS -> x + y;
                case Symbol.MINUS -> x - y;
                case Symbol.STAR -> x * y;
                case Symbol.SLASH -> x / y;
                default -> x % y;
            });
        }
        final long x = a.longValue();
        final long y = b.longValue();
        // The exact methods throw ArithmeticException on long overflow, and so does integer
        // division or remainder by zero.
        final long result = switch (operator) {
            case Symbol.PLUS -> Math.addExact(x, y);
            case Symbol.MINUS -> Math.subtractExact(x, y);
            case Symbol.STAR -> Math.multiplyExact(x, y);
            case Symbol.SLASH -> x / y;
            default -> x % y;
        };
        final boolean integers = left.getType() == DipValue.INTEGER && right.getType() == DipValue.INTEGER;
        // Only two INTEGER operands are narrowed back to Integer when the result fits, e.g. 7 / 2
        // = 3 as Integer, while 2147483647 + 1 gives Long 2147483648.
        return DipValue.of(integers && result == (int) result ? (Object) (int) result : (Object) result);
    }

    private static DipValue compare(final int type, final String operator, final DipValue left, final DipValue right) {
        if (type == Symbol.EQUAL || type == Symbol.NOT_EQUAL) {
            // Numbers are compared as doubles, so 1 = 1.0 is true; other pairs use equals, so NULL
            // = NULL is true and 'a' = 1 is false without an error.
            final boolean equal = left.isNumber() && right.isNumber()
                    ? ((Number) left.getValue()).doubleValue() == ((Number) right.getValue()).doubleValue()
                    : Objects.equals(left.getValue(), right.getValue());
            return DipValue.of(equal == (type == Symbol.EQUAL));
        }
        // An ordering comparison with NULL gives NULL, which then throws if used as a condition.
        if (left.getType() == DipValue.NULL || right.getType() == DipValue.NULL) {
            return DipValue.of(null);
        }
        final int order;
        if (left.isNumber() && right.isNumber()) {
            order = Double.compare(((Number) left.getValue()).doubleValue(), ((Number) right.getValue()).doubleValue());
        } else if (left.getType() == right.getType() && (left.getType() == DipValue.STRING || left.getType() == DipValue.DATE)) {
            @SuppressWarnings("unchecked")
            final Comparable<Object> comparable = (Comparable<Object>) left.getValue();
            order = comparable.compareTo(right.getValue());
        } else {
            throw new IllegalArgumentException(operator + " not defined for " + typeName(left) + " and " + typeName(right));
        }
        return DipValue.of(switch (type) {
            case Symbol.LESS -> order < 0;
            case Symbol.LESS_EQUAL -> order <= 0;
            case Symbol.GREATER -> order > 0;
            default -> order >= 0;
        });
    }

    private static DipValue member(final DipValue struct, final String member) {
        // A missing member throws instead of giving NULL; a present member with a null value gives
        // NULL.
        if (!(struct.getValue() instanceof final Map<?, ?> map) || !map.containsKey(member)) {
            throw new IllegalArgumentException("no member " + member + " in " + typeName(struct));
        }
        return DipValue.of(map.get(member));
    }

    private static DipValue element(final DipValue array, final DipValue index) {
        // The index must be of type INTEGER, so a Long or Double index throws even when its value
        // is whole.
        if (!(array.getValue() instanceof final List<?> list) || index.getType() != DipValue.INTEGER) {
            throw new IllegalArgumentException("no element " + index + " in " + typeName(array));
        }
        final int i = (Integer) index.getValue();
        // For an empty list the message reads "0..-1", since no index is valid.
        if (i < 0 || i >= list.size()) {
            throw new IllegalArgumentException("index " + i + " out of range 0.." + (list.size() - 1));
        }
        return DipValue.of(list.get(i));
    }
}
