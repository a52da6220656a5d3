/*
 * Runs the -encode command line of AppUserAuth with System.out captured in a buffer. It checks
 * that the printed cipher does not show the plain text, that it decodes back through the singleton
 * and through setPassword with codec CIPHER, that another key fails, and that a missing argument
 * is rejected.
 */
package de.priletia.uis.xfw;

import static org.junit.jupiter.api.Assertions.*;

import de.priletia.uis.xfw.util.crypt.Password;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class AppUserAuthTest {

    @Test
    void encodeToolPrintsACipherThatDecodesBackOnlyWithItsKey() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.out is restored in finally, so a failing main does not leave later output going
        // into the buffer.
        System.setOut(new PrintStream(buf, true));
        try {
            AppUserAuth.main(new String[] { "-encode", "mYSecRetpWD" });
        } finally {
            System.setOut(out);
        }
        String enc = buf.toString();
        assertFalse(enc.isEmpty() || enc.contains("mYSecRetpWD") || enc.equals("null"), enc);

        AppUserAuth auth = AppUserAuth.getInstance();
        assertEquals("mYSecRetpWD", auth.decValue(enc));
        auth.setPassword(enc, "CIPHER");
        assertEquals("mYSecRetpWD", auth.getPassword(), "Codec CIPHER: Einstellung verschlüsselt");
        assertThrows(Exception.class, () -> Password.decValue("anderer.Schluessel", enc));
        // A value that cannot be decoded gives null here instead of an exception.
        assertNull(auth.decValue("kaputt"));
        assertThrows(IllegalArgumentException.class, () -> AppUserAuth.main(new String[] { "-encode" }));
    }
}
