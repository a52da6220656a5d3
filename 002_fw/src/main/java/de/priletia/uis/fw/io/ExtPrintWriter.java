package de.priletia.uis.fw.io;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * PrintWriter, der mehrzeiligen Text mit dem Zeilentrenner der Plattform schreibt.
 */
public class ExtPrintWriter extends PrintWriter {

    public ExtPrintWriter(Writer out) {
        super(out);
    }

    /** Schreibt jede Zeile des Textes (Trenner \n, \r\n oder \r) als eigene Zeile. */
    public void sprintln(String text) {
        for (String line : String.valueOf(text).split("\r\n|\r|\n", -1)) {
            println(line);
        }
    }
}
