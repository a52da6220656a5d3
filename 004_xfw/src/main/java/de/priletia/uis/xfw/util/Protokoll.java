package de.priletia.uis.xfw.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Date;
import java.util.List;

/**
 * A collected protocol with title, date and entries, stored to a file, stream or writer. Its
 * constants are implicitly public static final, including IMPORT_PROT_SUFFIX.
 */
public interface Protokoll {

  /**
   * Name des Standard-Unterverzeichnisses für Logile und Protokolle.
   */
  public final static String SUBDIR = "log";
  
  /**
   * Suffix für Dateinamen für das Fehlerprotokoll.
   */
  public final static String ERROR_PROT_SUFFIX = "_FehlerProt";
  
  /**
   * Suffix für Dateinamen für das Importprotokoll.
   */
  final static String IMPORT_PROT_SUFFIX = "_ImportProt";
  
  void setTitle(String title);
  
  String getTitle();
  
  void setDate(Date date);
  
  Date getDate();
  
  List<?> getEntries();
  
  void store(File file) throws IOException;

  void store(OutputStream str) throws IOException;
  
  void store(Writer w) throws IOException;
  
  void add(Object obj);
  
  boolean isEmpty();
}
