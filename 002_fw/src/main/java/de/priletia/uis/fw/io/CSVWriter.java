/*
 * Writes a TableModel as semicolon-separated lines: first the column names, then one line per row,
 * each passed through the private writeln. A field is quoted only when needed. Write errors are
 * not raised per line; they are checked once at the end through PrintWriter's error flag. close
 * closes the wrapped writer.
 */
package de.priletia.uis.fw.io;

import de.priletia.uis.fw.FWException;

import java.io.PrintWriter;

import javax.swing.table.TableModel;

/**
 * Schreibt Tabellen als CSV: Trenner ";", Werte mit Trenner, Anfuehrungszeichen oder Zeilenumbruch
 * in Anfuehrungszeichen.
 */
public class CSVWriter implements AutoCloseable {
    private final PrintWriter mOut;

    public CSVWriter(PrintWriter out) {
        mOut = out;
    }

    /** Schreibt die Spaltennamen und alle Zeilen. */
    public void writeln(TableModel model) throws FWException {
        int cols = model.getColumnCount();
        // One array is reused for the header and for every row, since writeln only reads it.
        Object[] values = new Object[cols];
        for (int c = 0; c < cols; c++) {
            values[c] = model.getColumnName(c);
        }
        writeln(values);
        for (int r = 0; r < model.getRowCount(); r++) {
            for (int c = 0; c < cols; c++) {
                values[c] = model.getValueAt(r, c);
            }
            writeln(values);
        }
        // PrintWriter reports no IOExceptions and only sets a flag, so a failure surfaces here
        // after all lines have been attempted.
        if (mOut.checkError()) {
            throw new FWException("Fehler beim Schreiben der CSV-Datei.");
        }
    }

    private void writeln(Object[] values) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            String s = values[i] == null ? "" : values[i].toString();
            // Example: a"b;c is written as "a""b;c". A null value becomes an empty, unquoted
            // field.
            if (s.contains(";") || s.contains("\"") || s.contains("\n") || s.contains("\r")) {
                s = '"' + s.replace("\"", "\"\"") + '"';
            }
            line.append(i == 0 ? "" : ";").append(s);
        }
        mOut.println(line);
    }

    @Override
    public void close() {
        mOut.close();
    }
}
