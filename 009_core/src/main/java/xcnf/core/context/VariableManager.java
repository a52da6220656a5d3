package xcnf.core.context;

import java.sql.SQLException;

import xcnf.core.jdbc.SqlExecutor;

/**
 * Named string variables of the logged-in user, kept in the table XCNF_VARIABLE.
 */
public class VariableManager {
    private final ViewContext context;

    VariableManager(final ViewContext context) {
        this.context = context;
    }

    private String user() {
        return context.getDataSource().getUsername().toUpperCase();
    }

    public boolean containsVariable(final String name) throws SQLException {
        return SqlExecutor.selectSingleValue(context, "select count(*) from XCNF_VARIABLE where USER_NAME=? and VAR_NAME=?",
                Integer.class, user(), name) > 0;
    }

    /** Creates the variable without a value; fails if it exists. */
    public void createVariable(final String name) throws SQLException {
        SqlExecutor.executeCmd(context, "insert into XCNF_VARIABLE(USER_NAME,VAR_NAME)values(?,?)", user(), name);
    }

    /** @throws SQLException also if the variable does not exist */
    public void setValue(final String name, final String value) throws SQLException {
        if (SqlExecutor.executeCmd(context, "update XCNF_VARIABLE set VAR_VALUE=? where USER_NAME=? and VAR_NAME=?",
                value, user(), name) == 0) {
            throw new SQLException("unknown XCNF variable " + name);
        }
    }

    /** @return the value, null if unset or the variable does not exist */
    public String getValue(final String name) {
        try {
            return SqlExecutor.selectSingleValue(context, "select VAR_VALUE from XCNF_VARIABLE where USER_NAME=? and VAR_NAME=?",
                    String.class, user(), name);
        } catch (final SQLException exc) {
            throw new IllegalStateException("can't read XCNF variable " + name, exc);
        }
    }
}
