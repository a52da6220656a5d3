/*
 * Writes each data object to a database by running SQL templates as prepared statements on a
 * connection that the subclass supplies. The constructor reads the templates from the context
 * properties SQLStatement1, SQLStatement2 and so on, and reads the optional CommitInterval. write
 * runs every template for one object, counts each object that succeeds and commits after every
 * CommitInterval objects. A savepoint taken before each object lets a failed object's statements
 * be undone without losing earlier objects that are not yet committed.
 */
package ixrevel.io;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Objects;

public abstract class SQLOutputDataFormat
implements OutputDataFormat
{

    public static final String SQL_STATEMENT   = "SQLStatement";
    public static final String COMMIT_INTERVAL = "CommitInterval";

    private final DataFormatContext context;

    /**
     * Kept in property-number order; each object runs them in this order.
     */
    protected SQLTemplate[] templates;
    /**
     * Stays 0 when the property is missing or not a Number; then no savepoints are taken and no
     * commits are made here.
     */
    protected int commitInterval;
    /**
     * Counts objects written without error. With an interval of 100, commits happen after the
     * 100th, 200th and later objects.
     */
    protected int count;

    protected SQLOutputDataFormat(DataFormatContext ctx)
    {
        this.context = Objects.requireNonNull(ctx, "Ctx must not be null.");

        init();
    }

    public final DataFormatContext getDataFormatContext()
    {
        return context;
    }

    private final void init()
    {
        ArrayList<SQLTemplate> list = new ArrayList<>();

        int i = 0;
        Object stmt;

        // Statements are numbered from 1 until the first missing one
        while ((stmt = context.getDataFormatProperty(SQL_STATEMENT + ++i)) != null)
        {
            list.add(new SQLTemplate((String) stmt));
        }

        templates = new SQLTemplate[list.size()];
        list.toArray(templates);

        if (context.getDataFormatProperty(COMMIT_INTERVAL) instanceof Number commitIntervalContext)
            commitInterval = commitIntervalContext.intValue();
    }

    /**
     * Called once for every write, so the implementation decides whether the same connection is
     * reused.
     */
    public abstract Connection getConnection()
    throws SQLException;

    @Override
    public void write(DataObject dob)
    throws DataFormatException
    {
        try
        {
            Connection conn = this.getConnection();

            // A savepoint is taken only when this class commits and auto-commit is off; with
            // auto-commit on, each statement is already committed on its own.
            Savepoint savepoint = commitInterval > 0 && !conn.getAutoCommit() ? conn.setSavepoint() : null;
            try
            {
                writeUncomitted(dob, conn);
            }
            catch (DataFormatException dfe)
            {
                // Undo the statements of this object that already ran, keeping earlier objects.
                if (savepoint != null)
                    conn.rollback(savepoint);
                // Only failures from writeUncomitted are rethrown unchanged. SQLExceptions from
                // getConnection, the savepoint, rollback or commit are wrapped at the outer catch.
                throw dfe;
            }

            count++;

            if (commitInterval > 0 && (count % commitInterval) == 0)
                conn.commit();
        }
        catch (SQLException sqle)
        {
            throw new DataFormatException(dob, sqle);
        }
    }

    private void writeUncomitted(DataObject dob, Connection conn)
    throws DataFormatException
    {
        String sql = null;
        try
        {
            for (SQLTemplate element : templates)
            {
                sql = element.getSQLPreparedStmt(); // Generate SQL query for execution
                try (PreparedStatement stmt = conn.prepareStatement(sql))
                {
                    Object[] params = element.getSQLParameters(dob);
                    // JDBC parameter indexes start at 1, while the params array starts at 0.
                    for (int i = 0; i < params.length; i++)
                        stmt.setObject(i + 1, params[i]);
                    stmt.execute();
                }
            }
        }
        catch (SQLException sqle)
        {
            throw new DataFormatException(dob, "Failed to execute query: " + sql, sqle);
        }
    }

}
