/*
 * Checks that ApplicationLauncher.launch runs the static main of the class named by
 * getApplicationClass and hands it the arguments unchanged.
 */
package alriren.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.net.URL;

import org.junit.jupiter.api.Test;

class ApplicationLauncherTest {
    /**
     * Filled by Target.main; static because main has no instance to write to.
     */
    static String[] received;

    public static class Target {
        public static void main(String[] args) {
            received = args;
        }
    }

    @Test
    void launchesNamedClassMain() {
        new ApplicationLauncher() {
            @Override
            public URL getSplashImage() {
                return null;
            }

            @Override
            public String getApplicationClass() {
                return Target.class.getName();
            }
        }.launch(new String[] {"a", "b"});
        assertArrayEquals(new String[] {"a", "b"}, received);
    }
}
