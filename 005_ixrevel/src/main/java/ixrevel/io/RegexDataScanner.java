package ixrevel.io;

import java.util.LinkedList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Tokens are regex matches over an in-memory sequence, and each match counts as one row.
 */
public final class RegexDataScanner
extends AbstractDataScanner
{

    /**
     * End offset of the last match, which position() reports.
     */
    private int nread;

    private final CharSequence input;

    private Pattern   regex;
    private Matcher   matcher;

    private final LinkedList<String> groupCache = new LinkedList<>();

    /**
     * Becomes false after the first failed find(), which stops further searches until reset().
     */
    private boolean moreFollows = true;

    public RegexDataScanner(CharSequence input)
    {
        super();
        this.input = Objects.requireNonNull(input);
    }

    /**
     * @param regex     the string which is used for the regular expression
     * @throws PatternSyntaxException         if the specified regular expression has an invalid form
     * @throws NullPointerException     if the specified string is null
     */
    public void setRegex(String regex)
    throws PatternSyntaxException
    {
        this.regex = Pattern.compile(Objects.requireNonNull(regex));
        this.matcher = null;
    }

    /**
     * @return the regular expression of this regex token scanner
     */
    public String getRegex()
    {
        // Throws NullPointerException if setRegex was never called.
        return this.regex.pattern();
    }

    /**
     * This implementation of the {@code setCommentIndicators(String)} method
     * always throws an {@code UnsupportedOperationException}.
     *
     * @param commentIndicators     the string specifying the set of comment indicators
     * @throws UnsupportedOperationException     in any case
     */
    @Override
    public void setCommentIndicators(String commentIndicators)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the next token. If no cached token is left, the next match of
     * the regular expression is searched; with capturing groups, the first
     * group is returned and the remaining groups are cached.
     *
     * @return the current token is returned, may be {@code null} if the end of
     *     the input has been reached
     */
    @Override
    public String scanToken()
    {
        String token = null;

        //-------------------------------------------------------------«
        // Look for a cached token

        if (!groupCache.isEmpty())
            token = groupCache.removeFirst();
        else
            if (regex != null)
            {
                //-------------------------------------------------------------«
                // No cached token, scan from the character sequence

                if (matcher == null)
                    matcher = regex.matcher(input);

                // The assignment inside the condition keeps moreFollows false once find() fails.
                if (moreFollows && (moreFollows = matcher.find()))
                {
                    rowread++;

                    // Without groups the whole match is the token. With groups, group 1 is
                    // returned now and groups 2 to count are queued in order. For example,
                    // (\w+)=(\w+) on "a=1" yields "a", then "1".
                    int count = matcher.groupCount();

                    if (count == 0)
                    {
                        String match = matcher.group();
                        token = ensureToken(match);
                    }
                    else
                    {
                        String match = matcher.group(1);
                        token = ensureToken(match);

                        // The post-increment in the test starts the body at group 2 and ends after
                        // group count.
                        for (int group = 1; group++ < count;)
                        {
                            match = matcher.group(group);
                            groupCache.add(ensureToken(match));
                        }
                    }

                    nread = matcher.end();
                }
            }

        return token;
    }

    @Override
    public void reset()
    {
        // Clears queued groups and allows searching again from the start of the input.
        groupCache.clear();
        moreFollows = true;
        matcher = null;
        nread = 0;
        super.reset();
    }

    @Override
    public int position()
    {
        return nread;
    }

}
