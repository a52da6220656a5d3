package xcnf.core.app;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import xcnf.auth.Credentials;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.context.XCNFProperties;
import xcnf.core.context.XCNFUserPropertyBuilder;

/**
 * Login to an XCNF application: the database checks user and password, the table XCNF_USER gives
 * the user's access profile and Dienststelle in that application.
 */
public final class XLogin {
    private static final String SELECT_USER =
            "select PROFILE_NR, DIENSTSTELLE_NR from XCNF_USER where upper(USER_NAME)=upper(?) and APPLICATION=?";

    private XLogin() {
    }

    /**
     * Also sets the XCNF properties "app", "user" and "user.access.id".
     *
     * @return the context, or null if the user is not registered for the application
     * @throws SQLException database unreachable, user or password refused
     */
    public static ViewContext doLogin(final int application, final String user, final String password) throws SQLException {
        final XCNFDataSource dataSource = XCNFDataSource.connect(Credentials.of(user, password));
        Map<String, Object> userProperties = null;
        try (Connection connection = dataSource.getConnection();
                PreparedStatement statement = connection.prepareStatement(SELECT_USER)) {
            statement.setString(1, user);
            statement.setInt(2, application);
            try (ResultSet row = statement.executeQuery()) {
                if (row.next()) {
                    userProperties = XCNFUserPropertyBuilder.builder()
                            .application(Integer.toString(application))
                            .accessProfile(row.getString(1))
                            .dienststelle(row.getString(2))
                            .build();
                }
            }
        } catch (final SQLException exc) {
            dataSource.close();
            throw exc;
        }
        if (userProperties == null) {
            dataSource.close();
            return null;
        }
        final ViewContext context = new ViewContext(dataSource, userProperties);
        final XCNFProperties properties = context.getInstance(XCNFProperties.class);
        properties.setProperty("app", Integer.toString(application));
        properties.setProperty("user", user);
        properties.setProperty("user.access.id", (String) userProperties.get(XCNFUserPropertyBuilder.ACCESS_PROFILE));
        return context;
    }
}
