package ixrevel.io;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Utilities
{

    /** An attribute in a template is written ${NAME}. */
    private static final Pattern ATTRIBUTE = Pattern.compile("\\$\\{([^}]*)\\}");

    private Utilities()
    {
    }

    /**
     * Splits a template into literal text and attribute names, alternating and starting with
     * literal text: "a='${X}'" gives "a='", "X", "'".
     */
    static String[] parseTemplate(String template)
    {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = ATTRIBUTE.matcher(template);
        int start = 0;
        while (matcher.find())
        {
            tokens.add(template.substring(start, matcher.start()));
            tokens.add(matcher.group(1));
            start = matcher.end();
        }
        tokens.add(template.substring(start));
        return tokens.toArray(new String[0]);
    }

}
