/*
 * Runs parameterized SQL on a connection obtained from the context's DataSource through Spring's
 * DataSourceUtils, so a connection bound to the current Spring transaction is reused and only
 * released, not closed, afterwards. selectList reads the first column of each row, and
 * selectSingleValue and selectOptionalValue narrow its result. Every statement binds its arguments
 * through prepare.
 */
package xcnf.core.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.jdbc.datasource.DataSourceUtils;

import xcnf.core.context.ViewContext;

/**
 * Runs SQL with bound parameters on the connection of the context, within its current transaction.
 */
public final class SqlExecutor {

    private SqlExecutor() {
    }

    /** @return the update count */
    public static int executeCmd(final ViewContext context, final String sql, final Object... args) throws SQLException {
        // The release runs in finally even when preparing or executing throws, so each
        // doGetConnection is paired with exactly one release.
        final Connection connection = DataSourceUtils.doGetConnection(context.getDataSource());
        try (PreparedStatement statement = prepare(connection, sql, args)) {
            return statement.executeUpdate();
        } finally {
            DataSourceUtils.releaseConnection(connection, context.getDataSource());
        }
    }

    /** The first column of every row. */
    public static <T> List<T> selectList(final ViewContext context, final String sql, final Class<T> type, final Object... args)
            throws SQLException {
        final Connection connection = DataSourceUtils.doGetConnection(context.getDataSource());
        try (PreparedStatement statement = prepare(connection, sql, args); ResultSet rows = statement.executeQuery()) {
            final List<T> values = new ArrayList<>();
            while (rows.next()) {
                // Object.class keeps the driver's default mapping; any other type asks the driver
                // to convert, e.g. Long.class for a numeric column.
                values.add(type == Object.class ? type.cast(rows.getObject(1)) : rows.getObject(1, type));
            }
            return values;
        } finally {
            DataSourceUtils.releaseConnection(connection, context.getDataSource());
        }
    }

    /** The first column of the first row, null without rows. */
    public static <T> T selectSingleValue(final ViewContext context, final String sql, final Class<T> type, final Object... args)
            throws SQLException {
        final List<T> values = selectList(context, sql, type, args);
        // A null in the first row and no rows at all both give null, so selectOptionalValue cannot
        // tell these two cases apart.
        return values.isEmpty() ? null : values.get(0);
    }

    public static <T> Optional<T> selectOptionalValue(final ViewContext context, final String sql, final Class<T> type,
            final Object... args) throws SQLException {
        return Optional.ofNullable(selectSingleValue(context, sql, type, args));
    }

    private static PreparedStatement prepare(final Connection connection, final String sql, final Object... args) throws SQLException {
        final PreparedStatement statement = connection.prepareStatement(sql);
        try {
            for (int i = 0; i < args.length; i++) {
                final Object arg = args[i];
                // Parameter indexes are 1-based. A plain java.util.Date becomes a Timestamp of the
                // same millisecond, keeping its time of day, while java.sql.Date and Timestamp
                // values pass unchanged.
                statement.setObject(i + 1, arg instanceof final Date date && !(arg instanceof java.sql.Date)
                        && !(arg instanceof Timestamp) ? new Timestamp(date.getTime()) : arg);
            }
        } catch (final SQLException | RuntimeException e) {
            // When binding fails, the caller's try-with-resources never receives the statement, so
            // it is closed here; a close failure is added as suppressed and the original error is
            // rethrown.
            try {
                statement.close();
            } catch (final SQLException closeFailure) {
                e.addSuppressed(closeFailure);
            }
            throw e;
        }
        return statement;
    }
}
