package xcnf.core.parser;

/**
 * A symbol read by {@link Stream}: its type, text and position in the input.
 */
public final class Symbol {
    public static final int ERROR = 0;
    public static final int INTEGER = 1;
    public static final int DECIMAL = 2;
    public static final int IDENTIFIER = 3;
    public static final int STRING = 4;
    public static final int QUOTED_IDENTIFIER = 5;
    public static final int LEFT_PAREN = 6;
    public static final int RIGHT_PAREN = 7;
    public static final int LEFT_BRACKET = 8;
    public static final int RIGHT_BRACKET = 9;
    public static final int LEFT_BRACE = 10;
    public static final int RIGHT_BRACE = 11;
    public static final int COMMA = 12;
    public static final int DOT = 13;
    public static final int SEMICOLON = 14;
    public static final int COLON = 15;
    public static final int QUESTION = 16;
    public static final int PLUS = 17;
    public static final int MINUS = 18;
    public static final int STAR = 19;
    public static final int SLASH = 20;
    public static final int PERCENT = 21;
    /** "||" */
    public static final int BARS = 22;
    /** "=" or "==" */
    public static final int EQUAL = 23;
    /** "!=" or "<>" */
    public static final int NOT_EQUAL = 24;
    public static final int LESS = 25;
    public static final int LESS_EQUAL = 26;
    public static final int GREATER = 27;
    public static final int GREATER_EQUAL = 28;
    /** "!" */
    public static final int BANG = 29;
    /** "&&" */
    public static final int AMPERSANDS = 30;
    public static final int DOLLAR = 31;
    public static final int AT = 32;
    public static final int END = 38;

    private final int type;
    private final String text;
    private final int position;

    Symbol(final int type, final String text, final int position) {
        this.type = type;
        this.text = text;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    /** The text as written (strings and quoted identifiers with their quotes). */
    public String getText() {
        return text;
    }

    /** Offset of the first character in the input. */
    public int getPosition() {
        return position;
    }

    /** Whether this is the identifier (or keyword) given, ignoring case. */
    public boolean is(final String word) {
        return type == IDENTIFIER && text.equalsIgnoreCase(word);
    }

    /** The value of a string literal or quoted identifier, without quotes. */
    public String unquoted() {
        if (type != STRING && type != QUOTED_IDENTIFIER) {
            return text;
        }
        final String quote = text.substring(0, 1);
        return text.substring(1, text.length() - 1).replace(quote + quote, quote);
    }
}
