package de.priletia.uis.xfw.gui;

import java.util.regex.Pattern;

/**
 * Sucht ein Muster in Texten; {@code *} steht fuer beliebig viele, {@code ?} fuer ein Zeichen.
 */
public class StringFilter {

    private final Pattern mPattern;

    private StringFilter(Pattern pattern) {
        mPattern = pattern;
    }

    public static StringFilter of(String pattern, boolean caseSensitive) {
        StringBuilder regex = new StringBuilder();
        for (String part : pattern.split("(?=[*?])|(?<=[*?])")) {
            regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
        }
        int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        return new StringFilter(Pattern.compile(regex.toString(), flags));
    }

    /** Ob das Muster im Text vorkommt. */
    public boolean match(String text) {
        return text != null && mPattern.matcher(text).find();
    }
}
