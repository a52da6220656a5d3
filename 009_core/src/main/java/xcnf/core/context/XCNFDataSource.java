package xcnf.core.context;

import java.sql.SQLException;

import org.h2.jdbcx.JdbcConnectionPool;
import org.springframework.jdbc.datasource.DelegatingDataSource;

import xcnf.auth.Credentials;

/**
 * Pooled data source of one login: the JDBC URL from the system property {@value #JDBC_URL_PROPERTY},
 * user and password as given.
 */
public final class XCNFDataSource extends DelegatingDataSource {

    /** The database behind the URL. */
    public enum DatabaseProduct {
        ORACLE, H2
    }

    public static final String JDBC_URL_PROPERTY = "xcnf.jdbc.url";

    private final String url;
    private final String username;
    private final JdbcConnectionPool pool;

    private XCNFDataSource(final String url, final String username, final JdbcConnectionPool pool) {
        super(pool);
        this.url = url;
        this.username = username;
        this.pool = pool;
    }

    /**
     * Logs in to the configured database.
     *
     * @throws SQLException no URL set, database unreachable, user or password refused
     */
    public static XCNFDataSource connect(final Credentials credentials) throws SQLException {
        final String url = System.getProperty(JDBC_URL_PROPERTY);
        if (url == null || url.isBlank()) {
            throw new SQLException("system property " + JDBC_URL_PROPERTY + " is not set");
        }
        final XCNFDataSource dataSource = new XCNFDataSource(url, credentials.user(),
                JdbcConnectionPool.create(url, credentials.user(), credentials.password()));
        try {
            dataSource.getConnection().close(); // checks the login
            return dataSource;
        } catch (final SQLException exc) {
            dataSource.close();
            throw exc;
        }
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public DatabaseProduct getDatabaseProduct() {
        return url.startsWith("jdbc:oracle:") ? DatabaseProduct.ORACLE : DatabaseProduct.H2;
    }

    /** Closes all pooled connections. */
    public void close() {
        pool.dispose();
    }
}
