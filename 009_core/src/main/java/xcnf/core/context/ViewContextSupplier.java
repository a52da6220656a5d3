package xcnf.core.context;

import java.sql.SQLException;
import java.util.Map;

import xcnf.auth.Credentials;

/**
 * Opens a {@link ViewContext} with given user properties on the database that
 * {@link XCNFDataSource#JDBC_URL_PROPERTY} names.
 */
public final class ViewContextSupplier {
    private final Credentials credentials;
    private final Map<String, Object> userProperties;

    private ViewContextSupplier(final Credentials credentials, final Map<String, Object> userProperties) {
        this.credentials = credentials;
        this.userProperties = userProperties;
    }

    /** @param userProperties see {@link XCNFUserPropertyBuilder} */
    public static ViewContextSupplier on(final Credentials credentials, final Map<String, Object> userProperties) {
        return new ViewContextSupplier(credentials, userProperties);
    }

    /** Logs in; a wrong user or password fails here. */
    public ViewContext get() throws ViewContextSupplierException {
        try {
            return new ViewContext(XCNFDataSource.connect(credentials), userProperties);
        } catch (final SQLException exc) {
            throw new ViewContextSupplierException("login of " + credentials.user() + " failed: " + exc.getMessage(), exc);
        }
    }
}
