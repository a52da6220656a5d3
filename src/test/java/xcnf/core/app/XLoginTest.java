/*
 * Tests login, per-user variables and transactional background work against an in-memory H2
 * database that createDatabase fills once, before any test, with the schema script and a single
 * user row. Each test logs in through XLogin.doLogin and destroys its context at the end. The
 * database outlives every connection, so rows and variables written by one test or login stay
 * visible to later logins in the same JVM.
 */
package xcnf.core.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.priletia.uis.xfw.gui.SwingDriver;
import xcnf.auth.Credentials;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplier;
import xcnf.core.context.ViewContextSupplierException;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.context.XCNFProperties;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.util.Throwables;

/** Login, variables and background transactions on an in-memory H2 with the XCNF schema. */
class XLoginTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection closes;
     * without it, the schema would vanish when the setup connection closes. The other options give
     * Oracle syntax and Oracle-style null ordering.
     */
    private static final String URL = "jdbc:h2:mem:xlogin;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1";

    @BeforeAll
    static void createDatabase() throws SQLException {
        try (Connection connection = DriverManager.getConnection(URL, "seldator", "seldator")) {
            connection.createStatement().execute("runscript from 'classpath:xcnf/core/xcnf_schema.sql'");
            // The first test reads this row's 2 back as user.access.id and its 7 as the
            // Dienststelle number, while login for application 1 yields null.
            connection.createStatement().execute("insert into XCNF_USER values ('SELDATOR', 0, 2, 7)");
        }
        // This is set only after the schema and user exist, so later logins that use this property
        // find a prepared database.
        System.setProperty(XCNFDataSource.JDBC_URL_PROPERTY, URL);
    }

    @Test
    void loginGivesContextWithItsPropertiesAndRefusesWrongPassword() throws Exception {
        final ViewContext context = XLogin.doLogin(0, "seldator", "seldator");
        final XCNFProperties properties = context.getInstance(XCNFProperties.class);
        properties.setProperty("dstid", "-1");
        // getInstance hands out one shared instance per context, so the property change made above
        // is visible through it.
        assertSame(properties, context.getInstance(XCNFProperties.class));
        assertEquals("-1", properties.getProperty("dstid"));
        assertEquals("2", properties.getProperty("user.access.id"));
        assertEquals(7, ViewContexts.getDienststelleNrFor(context));
        context.destroy();

        // A wrong password throws, whereas an unknown application gives null without an exception.
        assertThrows(SQLException.class, () -> XLogin.doLogin(0, "seldator", "wrong"));
        assertNull(XLogin.doLogin(1, "seldator", "seldator"), "not registered for application 1");
        // Through the supplier, the same login failure arrives wrapped as
        // ViewContextSupplierException.
        assertThrows(ViewContextSupplierException.class,
                () -> ViewContextSupplier.on(Credentials.of("seldator", "wrong"), Map.of()).get());
    }

    @Test
    void variablesAreCreatedWrittenAndSurviveANewLogin() throws Exception {
        ViewContext context = XLogin.doLogin(0, "seldator", "seldator");
        final VariableManager variables = context.getInstance(VariableManager.class);
        assertFalse(variables.containsVariable("RECENT"));
        assertNull(variables.getValue("RECENT"));
        // A variable must be created before it can be written; writing a missing one fails instead
        // of creating it.
        assertThrows(SQLException.class, () -> variables.setValue("RECENT", "a"));
        variables.createVariable("RECENT");
        variables.setValue("RECENT", "/tmp/a.xde");
        context.destroy();

        // A fresh context still sees the value, so setValue stored it in the database and not only
        // in the destroyed context.
        context = XLogin.doLogin(0, "seldator", "seldator");
        assertTrue(context.getInstance(VariableManager.class).containsVariable("RECENT"));
        assertEquals("/tmp/a.xde", context.getInstance(VariableManager.class).getValue("RECENT"));
        context.destroy();
    }

    @Test
    void backgroundTaskCommitsRollsBackOnErrorAndOnCancel() throws Exception {
        final ViewContext context = XLogin.doLogin(0, "seldator", "seldator");
        final String insert = "insert into XCNF_TAB(VIEW_NAME,TAB_NAME) values('V',?)";
        // This first run returns normally, so its insert of "A" is committed.
        SwingWorkers.doInBackgroundCancellable(ViewContexts.newCancellableTransactionalFunctionOf(context,
                (viewContext, cancellable) -> SqlExecutor.executeCmd(viewContext, insert, "A")));

        // The task throws after inserting "B". The caller gets an ExecutionException with the
        // IOException in its cause chain, and the insert is rolled back.
        final ExecutionException failure = assertThrows(ExecutionException.class, () -> SwingWorkers.doInBackgroundCancellable(
                ViewContexts.newCancellableTransactionalFunctionOf(context, (viewContext, cancellable) -> {
                    SqlExecutor.executeCmd(viewContext, insert, "B");
                    throw new IOException("disk full");
                })));
        assertTrue(Throwables.isCausedBy(failure, IOException.class));

        assertThrows(CancellationException.class, () -> SwingWorkers.doInBackgroundCancellable(
                ViewContexts.newCancellableTransactionalFunctionOf(context, (viewContext, cancellable) -> {
                    SqlExecutor.executeCmd(viewContext, insert, "C");
                    // invokeAndWait runs the click on the Swing event thread and blocks until it
                    // is done. Polling then waits until the cancel reaches the cancellable, and
                    // doInBackgroundCancellable reports it as CancellationException, rolling back
                    // "C".
                    SwingUtilities.invokeAndWait(XLoginTest::pressCancel);
                    while (!cancellable.isCancelled()) {
                        Thread.sleep(10);
                    }
                    return null;
                })));

        // Only "A" survives, which shows that both the failed run and the cancelled run were
        // rolled back.
        assertEquals(java.util.List.of("A"), SqlExecutor.selectList(context, "select TAB_NAME from XCNF_TAB", String.class));
        context.destroy();
    }

    /** Presses "Abbrechen" in the open progress dialog, as the user would. */
    private static void pressCancel() {
        // getWindows also returns hidden windows, so the isShowing check limits the click to
        // dialogs on screen.
        for (final Window window : Window.getWindows()) {
            if (window.isShowing()) {
                SwingDriver.all(window, AbstractButton.class).stream().filter(button -> "Abbrechen".equals(button.getText()))
                        .forEach(AbstractButton::doClick);
            }
        }
    }
}
