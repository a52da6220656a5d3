/*
 * Checks StatistikUtility in two ways: the text its main method prints for a fixed sample, and
 * median, mean, variance, quantiles, linear trend, residuals and a significance test on small
 * samples.
 */
package de.priletia.uis.xfw.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class StatistikUtilityTest {

    @Test
    void mainPrintsMedianAndQuantileTableForSevenToOne() throws Exception {
        // System.out is swapped for a buffer during the call and restored in finally, even if main
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            StatistikUtility.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // \\R splits on any line break; twelve lines are the median plus P100 down to P0 in steps
        // of ten.
        String[] lines = buf.toString().split("\\R");
        assertEquals(12, lines.length);
        assertEquals("Median:     4.0", lines[0]);
        assertEquals("P100: 7.0 Quantil: 7.0", lines[1]);
        // 6.4 is what interpolating at position (7 − 1) · 0.9 = 5.4 of the sorted values gives: 6
        // + 0.4 · (7 − 6).
        assertEquals("P90: 7.0 Quantil: 6.4", lines[2]);
        assertEquals("P50: 4.0 Quantil: 4.0", lines[6]);
        assertEquals("P0: 1.0 Quantil: 1.0", lines[11]);
    }

    @Test
    void statisticsOfASmallSample() {
        // Sorted: 2, 4, 4, 4, 5, 5, 7, 9. Median (4 + 5) / 2 = 4.5, mean 40 / 8 = 5, squared
        // deviations sum to 32, divided by n − 1 = 7.
        double[] v = { 9, 4, 2, 5, 4, 7, 4, 5 };
        assertEquals(4.5, StatistikUtility.median(v));
        assertEquals(5.0, StatistikUtility.mittelwert(v));
        assertEquals(32.0 / 7, StatistikUtility.varianz(v), 1e-12);
        assertEquals(Math.sqrt(32.0 / 7), StatistikUtility.standardabweichung(v), 1e-12);
        StatistikUtility.Quantil q = new StatistikUtility.Quantil(v);
        // Interpolating at (8 − 1) · 0.25 = 1.75 lies between 4 and 4, giving 4; at 7 · 0.75 =
        // 5.25 it lies between 5 and 7, giving 5.5.
        assertEquals(4.0, q.getQuantil(0.25));
        assertEquals(5.5, q.getQuantil(0.75));
        assertEquals(4.5, q.getQuantilNoInterpolation(0.5), "n*p ganzzahlig: Mittel der Nachbarn");
        // 8 · 0.8 = 6.4 is not a whole number, so the seventh sorted value, 7, is taken.
        assertEquals(7.0, q.getQuantilNoInterpolation(0.8));

        // y = 1 + 2x exactly, so the trend is intercept 1 and slope 2, every residual is 0 and the
        // correlation is 1.
        double[] x = { 0, 1, 2, 3 };
        double[] y = { 1, 3, 5, 7 };
        assertArrayEquals(new double[] { 1, 2 }, StatistikUtility.trend(x, y), 1e-12);
        assertArrayEquals(new double[4], StatistikUtility.residuen(x, y), 1e-12);
        StatistikUtility.Trend t = new StatistikUtility.Trend(new Number[] { 0, 1, 2, 3 }, new Number[] { 1, 3, 5, 7 });
        assertEquals(2.0, t.getSteigung(), 1e-12);
        assertEquals(1.0, t.getKorr(), 1e-12);

        // With n = 6 the t test has four degrees of freedom.
        assertTrue(StatistikUtility.signifikanzTest(6, 0.05, -0.897), "t = 4.06 > 2.78");
        assertFalse(StatistikUtility.signifikanzTest(6, 0.05, 0.5), "t = 1.15 < 2.78");
    }
}
