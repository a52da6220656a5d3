/*
 * Holds one SQL statement that Utilities.parseTemplate splits into tokens. The code reads these
 * tokens as literal text at even indexes and attribute names at odd indexes. getSQL inlines
 * attribute values as text, and getSQLPreparedStmt puts a ? placeholder in place of each
 * attribute. getSQLParameters returns the values in the same order, so its output lines up with
 * getSQLPreparedStmt.
 */
package ixrevel.io;

final class SQLTemplate
{

    private final String   stmt;
    private final String[] tokens;

    public SQLTemplate(String stmt)
    {
        this.stmt = stmt;
        tokens = Utilities.parseTemplate(stmt);
    }

    // Tokens alternate between literal text and attribute names
    public String getSQL(DataObject dob)
    {
        StringBuilder sql = new StringBuilder();

        String attributeName;
        boolean expectAttribute = false;

        for (String element : tokens)
        {
            if (expectAttribute)
            {
                attributeName  = element;

                Object attributeValue = dob.getObject(attributeName);
                // A missing value becomes the SQL literal null; any other value is inserted by its
                // string form.
                sql.append(attributeValue == null ? "null" : attributeValue);
            }
            else
                sql.append(element);

            expectAttribute = !expectAttribute;
        }

        return sql.toString();
    }

    public String getSQLPreparedStmt()
    {
        StringBuilder sql = new StringBuilder();

        boolean expectAttribute = false;

        for (String token : tokens)
        {
            if (expectAttribute)
            {
                // Drops an opening quote directly before the attribute, because a placeholder must
                // not be quoted.
                if (sql.length() > 0 && sql.charAt(sql.length() - 1) == '\'')
                    sql.setLength(sql.length() - 1);

                sql.append('?');
            }
            else
            {
                int len = sql.length();

                // Swallows the closing quote that follows a placeholder. Given tokens "VALUES ('",
                // "name", "')", the builder first holds "VALUES (?"; then the ? is cut, "')" is
                // added and the quote at the old ? position becomes ?, which gives "VALUES (?)".
                if (!token.isEmpty() && token.charAt(0) == '\'' && len > 0)
                {
                    sql.setLength(len - 1);
                    sql.append(token);
                    sql.setCharAt(len - 1, '?');
                }
                else
                    sql.append(token);
            }

            expectAttribute = !expectAttribute;
        }

        return sql.toString();
    }

    public Object[] getSQLParameters(DataObject dob)
    {
        // The number of attribute tokens is half the token count, rounded down: 3 tokens (literal,
        // name, literal) give 1 parameter, and 4 tokens give 2.
        Object[] params = new Object[tokens.length /2];
        int paramIndex = 0;
        String attributeName;

        for (int i = 1; i < tokens.length; i+=2)
        {
            attributeName  = tokens[i];

            params[paramIndex++] = dob.getObject(attributeName);
        }

        return params;
    }

    @Override
    public String toString()
    {
        return stmt;
    }

}
