/*
 * Each call creates a new H2 database, loads the schema and view scripts from the classpath,
 * points XCNFDataSource at it through a system property, and returns a context for user sa with
 * access profile 2.
 */
package xcnf.core.view;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import xcnf.auth.Credentials;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplier;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.context.XCNFUserPropertyBuilder;

/** A fresh in-memory database with the XCNF schema and the test views (xcnf/view/views.sql). */
public final class TestViews {
    /**
     * Gives each call a distinct database name, so every test starts from unchanged script data.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();

    private TestViews() {
    }

    public static ViewContext open() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the database alive after the loading connection closes, so the
        // context opened afterwards still finds it.
        final String url = "jdbc:h2:mem:views" + COUNT.incrementAndGet() + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1";
        try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
            connection.createStatement().execute("runscript from 'classpath:xcnf/core/xcnf_schema.sql'");
            connection.createStatement().execute("runscript from 'classpath:xcnf/view/views.sql'");
        }
        System.setProperty(XCNFDataSource.JDBC_URL_PROPERTY, url);
        final Map<String, Object> user = XCNFUserPropertyBuilder.builder().accessProfile("2").build();
        return ViewContextSupplier.on(Credentials.of("sa", ""), user).get();
    }
}
