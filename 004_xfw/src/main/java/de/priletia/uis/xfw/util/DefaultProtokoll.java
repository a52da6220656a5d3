/*
 * Collects arbitrary entry objects in memory and writes them as a plain text report through an
 * ExtPrintWriter. The output starts with an optional header made of the title and the creation
 * date. Each entry follows as its toString text, trailed by a configurable number of blank lines.
 * All three store variants funnel into write, which relies on the title, date, entries and
 * blank-line count set beforehand.
 */
package de.priletia.uis.xfw.util;

import de.priletia.uis.fw.gui.FormatProvider;
import de.priletia.uis.fw.io.ExtPrintWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class DefaultProtokoll implements Protokoll {

  /**
   * Stellt sicher, daß ein Verzeichnis <code>dir</code> existiert und liefert eine
   * Referenz darauf zurück. Alle Parent-Verzeichnisse werden angelegt.
   */
  public static File ensureDirectory(File dir) {
    // mkdirs also creates every missing parent. An existing path is returned as is, whether or not
    // it is a directory.
    if(!dir.exists()) dir.mkdirs();
    else if(!dir.isDirectory()) {/* Fehler */}
    return dir;
  }
  
  private String mTitle = null;
  private Date mDate = null;
  private final Vector mEntries = new Vector();
  /**
   * Blank lines printed after every entry; 0 or a negative value puts entries on consecutive
   * lines.
   */
  private int mEmptyLines = 1;

  @Override
  public void setTitle(String title) {
    mTitle = title;
  }

  @Override
  public String getTitle() {
    return mTitle;
  }

  @Override
  public void setDate(Date value) {
    mDate = value;
  }

  @Override
  public Date getDate() {
    return mDate;
  }

  @Override
  public final List<?> getEntries() {
    // Returns the internal Vector itself, so changes made through the returned list change what
    // store writes.
    return mEntries;
  }

  @Override
  public void store(File file) throws IOException {
    File parent = file.getParentFile();
    // A bare file name such as "prot.txt" has no parent, so no directory is created and the file
    // lands in the working directory.
    if(parent != null) {
      ensureDirectory(parent);
    }
    try(var pw = new ExtPrintWriter(new BufferedWriter(new FileWriter(file)))) {
      write(pw);
    }
  }

  @Override
  public void store(OutputStream out) throws IOException {
    // The stream is not closed here; the caller keeps ownership. The flush is required because the
    // BufferedWriter would otherwise keep the text in its buffer.
    var pw = new ExtPrintWriter(new BufferedWriter(new OutputStreamWriter(out)));
    write(pw);
    pw.flush();
  }
  
  @Override
  public void store(Writer w) throws IOException {
    var pw = new ExtPrintWriter(new BufferedWriter(w));
    write(pw);
    pw.flush();
  }

  @Override
  public void add(Object obj) {
    mEntries.addElement(obj);
  }

  @Override
  public boolean isEmpty() {
    return mEntries.isEmpty();
  }

  public void setEmptyLinesNumber(int number) {
    mEmptyLines = number;
  }
  
  protected void write(ExtPrintWriter pw) {
    writeHeader(pw);
    for (Object element : mEntries) {
      pw.sprintln(formatEntry(element));
      // With mEmptyLines = 2 and entries "a" and "b" the output is a, blank, blank, b, blank,
      // blank.
      for(int i = 0; i < mEmptyLines; i++) pw.println();
    }
  }
  
  protected void writeHeader(ExtPrintWriter pw) {
    String title = getTitle();
    Date date = getDate();
    if (title != null) {
      pw.sprintln(title);
    }
    if (date != null) {
      pw.sprintln("Protokoll erstellt am: " + FormatProvider.getDateTimeFormat().format(date));
    }
    // The separating blank line appears only when at least one header line was printed, so a
    // report with neither title nor date begins directly with its first entry.
    if (title != null || date != null) {
      pw.println();
    }
  }
  
  private String formatEntry(Object obj) {
    // A null entry becomes an empty line instead of the text "null".
    return obj == null ? "" : obj.toString();
  }
  
}
