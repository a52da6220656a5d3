/*
 * Starts a task server in this JVM through MainClass against an H2 database, and reaches it
 * through TaskClientVerwalter. startServer loads the schema, adds a second database user, picks a
 * free registry port and sets the system properties, then registers a listener. That listener puts
 * each task reported by a callback into rueckrufe. Tests submit, cancel and delete tasks through
 * RemoteTaskManager, wait for callbacks with warte, and read the stored task table through db with
 * zahl. The second test writes tasks straight into the table and starts MainClass again to see
 * them restored.
 */
package de.priletia.uis.xfw.task;

import static org.junit.jupiter.api.Assertions.*;

import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.task.client.TaskClientVerwalter;
import de.priletia.uis.xfw.task.server.ITask;
import de.priletia.uis.xfw.task.server.MainClass;
import de.priletia.uis.xfw.task.server.RemoteTaskManager;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Task-Server per MainClass (RMI auf freiem Port, H2), Client per TaskClientVerwalter. */
class TaskServerTest {
    /**
     * An H2 in-memory database lasts while a connection to it is open; db holds one for the whole
     * class.
     */
    private static final String URL = "jdbc:h2:mem:tasks;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH";
    /**
     * Each finished run of this procedure is expected to add one GW_TASK_LOG row for its task.
     */
    private static final String PROC = "GW_TASK_PROTOKOLL";
    /**
     * Filled by the property change listener and drained by warte, possibly from different
     * threads, hence a blocking queue.
     */
    private static final BlockingQueue<ITask> rueckrufe = new LinkedBlockingQueue<>();
    private static Connection db;

    @BeforeAll
    static void startServer() throws Exception {
        db = DriverManager.getConnection(URL, "SA", "");
        // The extra user with the role GWDB_BENUTZER is the one the second submit runs as.
        db.createStatement().execute("RUNSCRIPT FROM 'classpath:/de/priletia/uis/xfw/app/xfw-schema.sql';"
                + "CREATE USER MEIER PASSWORD 'geheim'; GRANT GWDB_BENUTZER TO MEIER");
        // Port 0 gets a free port from the system; the socket is closed before the server starts,
        // so the port can be handed on in REGISTRY_PORT.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("REGISTRY_PORT", "" + s.getLocalPort());
        }
        System.setProperty("app.server.host", "localhost");
        System.setProperty("db.url", URL);
        // getJdbcUser and getJdbcPasswordEncoded later return these credentials.
        AppUserAuth.getInstance().setUser("sa");
        AppUserAuth.getInstance().setPassword("");
        MainClass.main(new String[0]);
        TaskClientVerwalter.reconnect();
        TaskClientVerwalter.getInstance().addPropertyChangeListener(e -> {
            if (TaskClientVerwalter.PROP_TASK.equals(e.getPropertyName())) rueckrufe.add((ITask) e.getNewValue());
        });
    }

    @Test
    void clientSubmitsTaskServerStoresRunsItAtItsTimeAndCallsBack() throws Exception {
        RemoteTaskManager tm = TaskClientVerwalter.getInstance().getTaskManager();
        assertNotNull(tm, "an den Server gebunden und verbunden");
        AppUserAuth auth = AppUserAuth.getInstance();
        // Starting 500 ms ahead lets the test see the stored WAITING row first and then check that
        // the run did not start early.
        long start = System.currentTimeMillis() + 500;
        tm.submit(42, PROC, auth.getJdbcUser(), auth.getJdbcPasswordEncoded(), -1, start);
        assertEquals(ITask.WAITING, zahl("SELECT STATUS FROM GW_SERVER_TASK WHERE TASK_OBJ_ID = 42"));
        warte(42, ITask.RUNNING);
        assertTrue(System.currentTimeMillis() >= start, "erst zur Startzeit");
        // warte skips callbacks for other tasks or states, so RUNNING and FINISHED are awaited one
        // after the other.
        assertTrue(warte(42, ITask.FINISHED).getEndTime() >= start);
        assertEquals(ITask.FINISHED, zahl("SELECT STATUS FROM GW_SERVER_TASK WHERE TASK_OBJ_ID = 42"));
        assertEquals(1, zahl("SELECT COUNT(*) FROM GW_TASK_LOG WHERE TASK_OBJ_NR = 42"));

        // A start time of 0 lies in the past, so the task is due at once; the password is passed
        // through encValue.
        tm.submit(45, PROC, "MEIER", auth.encValue("geheim"), -1, 0);
        warte(45, ITask.FINISHED);
        assertEquals(1, zahl("SELECT COUNT(*) FROM GW_TASK_LOG WHERE TASK_OBJ_NR = 45"), "Auftrag eines Anwenders (GWDB_BENUTZER)");

        // An unknown procedure ends as FAILED with a message.
        tm.submit(43, "GW_GIBT_ES_NICHT", auth.getJdbcUser(), auth.getJdbcPasswordEncoded(), -1, 0);
        assertNotNull(warte(43, ITask.FAILED).getMessage());
        assertEquals(ITask.FAILED, zahl("SELECT STATUS FROM GW_SERVER_TASK WHERE TASK_OBJ_ID = 43"));
        // A procedure name holding SQL syntax is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> tm.submit(44, "X;DROP TABLE GW_TASK_LOG", "SA", "", -1, 0));
    }

    @Test
    void restartedServerRestoresStoredTasks() throws Exception {
        // vom vorigen Server: 7 lief bei dessen Ende, 8 wartet auf spaeter
        db.createStatement().executeUpdate("INSERT INTO GW_SERVER_TASK VALUES (7, '" + PROC + "', 'SA', '', 1, 1, 0, 5)");
        // A start time one hour ahead keeps task 8 waiting for the whole test.
        db.createStatement().executeUpdate("INSERT INTO GW_SERVER_TASK VALUES (8, '" + PROC + "', 'SA', '', "
                + (System.currentTimeMillis() + 3600000) + ", 0, 0, NULL)");
        MainClass.main(new String[0]);
        TaskClientVerwalter.reconnect();
        // 7 laeuft schon beim Start des Servers, vor der Anmeldung des Clients: kein Rueckruf, nur der Status
        for (long ende = System.currentTimeMillis() + 10000; System.currentTimeMillis() < ende
                && zahl("SELECT STATUS FROM GW_SERVER_TASK WHERE TASK_OBJ_ID = 7") != ITask.FINISHED;) Thread.sleep(50);
        assertEquals(ITask.FINISHED, zahl("SELECT STATUS FROM GW_SERVER_TASK WHERE TASK_OBJ_ID = 7"));

        RemoteTaskManager tm = TaskClientVerwalter.getInstance().getTaskManager();
        ITask spaeter = tm.getTasks().stream().filter(t -> t.getTaskId() == 8).findFirst().orElseThrow();
        assertEquals(ITask.WAITING, spaeter.getState());
        assertEquals(-1, spaeter.getDstId());
        // The first cancel returns true and stores CANCELED; the second returns false.
        assertTrue(tm.cancel(8, PROC));
        assertFalse(tm.cancel(8, PROC), "nur wartende");
        assertEquals(ITask.CANCELED, zahl("SELECT STATUS FROM GW_SERVER_TASK WHERE TASK_OBJ_ID = 8"));
        assertTrue(tm.delete(8, PROC));
        assertEquals(0, zahl("SELECT COUNT(*) FROM GW_SERVER_TASK WHERE TASK_OBJ_ID = 8"));
    }

    /**
     * Loops over callbacks, dropping those for other tasks or states; each poll waits up to 10
     * seconds, and a poll that gets nothing fails the test.
     */
    private static ITask warte(long id, int state) throws InterruptedException {
        for (;;) {
            ITask t = rueckrufe.poll(10, TimeUnit.SECONDS);
            assertNotNull(t, "kein Rueckruf fuer Auftrag " + id);
            if (t.getTaskId() == id && t.getState() == state) return t;
        }
    }

    /**
     * Reads the first column of the first row as an int; on a query with no row, getInt has no
     * current row and throws SQLException.
     */
    private static int zahl(String sql) throws Exception {
        try (ResultSet rs = db.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
