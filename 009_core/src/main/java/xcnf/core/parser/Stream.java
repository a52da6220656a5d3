/*
 * Lexer that turns text into Symbol objects one at a time, moving a single cursor through the
 * text. Each nextSymbol call skips whitespace and comments, then uses the first character to
 * choose an identifier, number, quoted literal or operator. Callers such as SqlSplitter loop until
 * END and use each symbol's position to slice the original text. Calling parse resets the cursor,
 * so one instance can read new text.
 */
package xcnf.core.parser;

/**
 * Lexer of SQL and DIP text: splits it into {@link Symbol symbols}, skipping blanks and comments
 * ("--" to the end of line, "/* ... *&#47;"). Unreadable input gives a symbol of type ERROR, the end
 * of input symbols of type END.
 */
public final class Stream {
    /** Operators, two-character ones first, and their symbol types. */
    private static final String[] OPERATORS = {"||", "==", "!=", "<>", "<=", ">=", "&&", "(", ")", "[", "]", "{", "}", ",", ".",
        ";", ":", "?", "+", "-", "*", "/", "%", "=", "<", ">", "!", "$", "@"};
    /**
     * Matched to OPERATORS by index, so the two arrays must stay the same length and order; "="
     * and "==" both give EQUAL, and "!=" and "<>" both give NOT_EQUAL.
     */
    private static final int[] OPERATOR_TYPES = {Symbol.BARS, Symbol.EQUAL, Symbol.NOT_EQUAL, Symbol.NOT_EQUAL,
        Symbol.LESS_EQUAL, Symbol.GREATER_EQUAL, Symbol.AMPERSANDS, Symbol.LEFT_PAREN, Symbol.RIGHT_PAREN, Symbol.LEFT_BRACKET,
        Symbol.RIGHT_BRACKET, Symbol.LEFT_BRACE, Symbol.RIGHT_BRACE, Symbol.COMMA, Symbol.DOT, Symbol.SEMICOLON, Symbol.COLON,
        Symbol.QUESTION, Symbol.PLUS, Symbol.MINUS, Symbol.STAR, Symbol.SLASH, Symbol.PERCENT, Symbol.EQUAL, Symbol.LESS,
        Symbol.GREATER, Symbol.BANG, Symbol.DOLLAR, Symbol.AT};

    private String text;
    private int position;

    public Stream(final String text) {
        parse(text);
    }

    /** Starts reading the given text. */
    public void parse(final String newText) {
        this.text = newText;
        this.position = 0;
    }

    public Symbol nextSymbol() {
        skipBlanksAndComments();
        final int start = position;
        if (position >= text.length()) {
            // The cursor stays at the end, so every later call returns END again; empty text gives
            // END at once.
            return new Symbol(Symbol.END, "", start);
        }
        final char c = text.charAt(position);
        // Identifiers start with a letter or underscore but may then contain digits, "$" and "#",
        // so "a$1#" is one identifier.
        if (Character.isLetter(c) || c == '_') {
            while (position < text.length() && isIdentifierPart(text.charAt(position))) {
                position++;
            }
            return symbol(Symbol.IDENTIFIER, start);
        }
        // A dot starts a number only when a digit follows: ".5" is a DECIMAL, but in "t.col" the
        // dot becomes a DOT operator.
        if (Character.isDigit(c) || c == '.' && position + 1 < text.length() && Character.isDigit(text.charAt(position + 1))) {
            return number(start);
        }
        if (c == '\'' || c == '"') {
            return quoted(c, start);
        }
        // Two-character operators are listed first, so "<=" is read as LESS_EQUAL rather than LESS
        // followed by EQUAL.
        for (int i = 0; i < OPERATORS.length; i++) {
            if (text.startsWith(OPERATORS[i], position)) {
                position += OPERATORS[i].length();
                return symbol(OPERATOR_TYPES[i], start);
            }
        }
        // An unknown character is consumed as a one-character ERROR, so the cursor always advances
        // and callers cannot loop forever.
        position++;
        return symbol(Symbol.ERROR, start);
    }

    private static boolean isIdentifierPart(final char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    private Symbol symbol(final int type, final int start) {
        return new Symbol(type, text.substring(start, position), start);
    }

    private Symbol number(final int start) {
        boolean decimal = false;
        while (position < text.length() && Character.isDigit(text.charAt(position))) {
            position++;
        }
        if (position < text.length() && text.charAt(position) == '.') {
            decimal = true;
            position++;
            while (position < text.length() && Character.isDigit(text.charAt(position))) {
                position++;
            }
        }
        // An exponent needs at least one digit after it: "1e5" is a DECIMAL, while in "1ex" the
        // cursor returns to the mark, giving INTEGER "1" and then the identifier "ex".
        if (position + 1 < text.length() && (text.charAt(position) == 'e' || text.charAt(position) == 'E')) {
            final int mark = position++;
            if (text.charAt(position) == '+' || text.charAt(position) == '-') {
                position++;
            }
            if (position < text.length() && Character.isDigit(text.charAt(position))) {
                decimal = true;
                while (position < text.length() && Character.isDigit(text.charAt(position))) {
                    position++;
                }
            } else {
                position = mark;
            }
        }
        return symbol(decimal ? Symbol.DECIMAL : Symbol.INTEGER, start);
    }

    /** A literal in the given quotes; a doubled quote stands for one. */
    private Symbol quoted(final char quote, final int start) {
        position++;
        while (position < text.length()) {
            // In 'it''s' the doubled quote is skipped and the literal goes on; the symbol keeps
            // its quotes, and Symbol.unquoted collapses them.
            if (text.charAt(position++) == quote) {
                if (position < text.length() && text.charAt(position) == quote) {
                    position++;
                } else {
                    return symbol(quote == '\'' ? Symbol.STRING : Symbol.QUOTED_IDENTIFIER, start);
                }
            }
        }
        // With no closing quote, the ERROR symbol runs from the opening quote to the end of the
        // text.
        return symbol(Symbol.ERROR, start);
    }

    private void skipBlanksAndComments() {
        while (position < text.length()) {
            if (Character.isWhitespace(text.charAt(position))) {
                position++;
            } else if (text.startsWith("--", position)) {
                final int end = text.indexOf('\n', position);
                // A line comment also consumes its newline; without one it runs to the end of the
                // text, as does an unclosed block comment.
                position = end < 0 ? text.length() : end + 1;
            } else if (text.startsWith("/*", position)) {
                final int end = text.indexOf("*/", position + 2);
                position = end < 0 ? text.length() : end + 2;
            } else {
                return;
            }
        }
    }
}
