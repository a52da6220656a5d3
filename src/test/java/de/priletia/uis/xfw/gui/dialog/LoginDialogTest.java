package de.priletia.uis.xfw.gui.dialog;

import static de.priletia.uis.xfw.gui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.SchemaMapping;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.gui.Functions;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Anmelden und Kennwort aendern, wie AppUserAuth.login sie fuehrt, gegen H2. */
class LoginDialogTest {

    @Test
    void wrongPasswordsAreReportedAndTheChangedPasswordLogsIn() throws Exception {
        String url = "jdbc:h2:mem:xfwlogin;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH";
        Connection sa = DriverManager.getConnection(url, "SA", "");
        sa.createStatement().execute("CREATE USER MEIER PASSWORD 'geheim'");
        System.setProperty(AppSettings.DB_URL, url);
        SwingUtilities.invokeAndWait(() -> Functions.init(new JFrame(), "Test"));
        AppUserAuth auth = AppUserAuth.getInstance();
        auth.setHideLoginDialog(false);
        FutureTask<Context> login = new FutureTask<>(() -> auth.login("Anmelden", () -> new Context(new SchemaMapping() {
            @Override
            protected void describe() {
            }
        })));
        new Thread(login).start();

        LoginDialog dialog = await(LoginDialog.class, d -> true);
        fill(dialog, "meier", "falsch");
        click(dialog, "OK");
        String msg = closeMessage();
        assertTrue(msg.contains("Wrong user name or password"), msg);

        await(LoginDialog.class, d -> d == dialog);
        assertEquals("", texts(dialog).get(1), "abgelehntes Kennwort geleert");
        click(dialog, "Kennwort ändern");
        AppPasswordChangeDialog change = await(AppPasswordChangeDialog.class, d -> true);
        fill(change, "meier", "falsch", "neu1", "neu1");
        click(change, "OK");
        msg = closeMessage();
        assertTrue(msg.startsWith("Das Kennwort konnte nicht geändert werden.") && msg.contains("Wrong user name or password"), msg);
        assertTrue(change.isShowing());

        fill(change, "meier", "geheim");
        click(change, "OK");
        await(LoginDialog.class, d -> d == dialog && "neu1".equals(texts(d).get(1)));
        click(dialog, "OK");
        Context ctx = login.get(10, TimeUnit.SECONDS);
        assertEquals("MEIER", auth.getUser());
        assertEquals("neu1", ctx.getPwd());
        ctx.disconnect();
        sa.close();
    }
}
