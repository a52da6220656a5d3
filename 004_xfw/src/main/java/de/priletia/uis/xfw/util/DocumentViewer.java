/*
 * Opens files, directories and URIs in the application the operating system associates with them,
 * and offers that after an export. Local resources go through java.awt.Desktop when it is
 * available. Non-file URIs, or files on systems without Desktop support, fall back to a batch
 * script in the application's bin directory. The showExportFinishDialog variants show a message
 * with buttons for opening the exported file(s) or their directory. They then delegate to showFile
 * and showFiles, which report an IOException through ErrorHandler instead of throwing it.
 */
package de.priletia.uis.xfw.util;

import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Optional;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentViewer {

  private final static Logger logger =  LoggerFactory.getLogger(DocumentViewer.class);
  
  private DocumentViewer() {}


  /**
   * Öffnet eine URI mit einer für Anwendungen registrierten Anwendung.
   * 
   * @param uri URI der Datei, die geöffnet werden soll
   * @throws IllegalArgumentException, wenn keine der zugrunde liegende Operationen
   *      unterstützt wird
   * @throws SecurityException, wenn ein Security-Manager ein Ausführen blockt
   * @throws IOException, wenn der Aufruf des Betriebssystems scheitert
   */
  public static void showDocument(URI uri) throws IOException {
    // URIs that map to a local file take the file path, so they share the Desktop/batch decision
    // below; all others go straight to openURL.bat.
    Optional<File> docFile = URIs.toFile(uri);
    if(docFile.isPresent()) {
      showDocument(docFile.get());
    } else {
      exec("openURL.bat", uri.toString());
    }
  }
  
  /**
   * Öffnet eine Datei mit einer für Anwendungen registrierten Anwendung.
   * 
   * @param file Datei, die geöffnet werden soll
   * @throws IllegalArgumentException, wenn keine der zugrunde liegende Operationen
   *      unterstützt wird
   * @throws SecurityException, wenn ein Security-Manager ein Ausführen blockt
   * @throws IOException, wenn der Aufruf des Betriebssystems scheitert
   */
  public static void showDocument(File file) throws IOException {
    // Desktop.browse receives a URI built from the file, so the same call serves files and
    // directories.
    if(Desktop.isDesktopSupported()) {
      URI uri = URIs.createURI(file);
      logger.trace("Open URI: {}", uri);
      Desktop.getDesktop().browse(uri);
    } else {
      exec("openFile.bat", file.getAbsolutePath());
    }
  }

  private static void exec(String batName, String param) throws IOException {
    File path = AppSettings.getInstance().getBinVerzeichnis();
    File bat = new File(path, batName);
    // The batch file must exist and be readable in the bin directory, otherwise a
    // FileNotFoundException with its path is thrown before anything is started.
    if (!bat.canRead()) {
      throw new FileNotFoundException(bat.toString());
    }
    StringBuffer buf = new StringBuffer();
    buf.append("\"");
    buf.append(param);
    buf.append("\"");
    // The command is the batch path plus one argument, the parameter enclosed in double quotes.
    // The started process is neither waited for nor checked.
    String[] argv = new String[2];
    argv[0] = bat.toString();
    argv[1] = buf.toString();
    Runtime.getRuntime().exec(argv);
  }

  public static void showExportFinishDialog(Component parentComponent,
      Object message, int messageType, File file) {
    showExportFinishDialog(parentComponent, message, messageType, file, "Datei öffnen");
  }

  public static void showExportFinishDialog(Component parentComponent,
      Object message, int messageType, File file, String optionName) {
    if(file == null) {
      JOptionPane.showMessageDialog(parentComponent, message,
          Functions.getTitle(), messageType);
    } else {
      final File dir = file.getParentFile();
      // A directory, or a file without a parent, gets just one extra button, because there is no
      // separate directory to offer. For a directory, that button is labelled for opening the
      // directory.
      if(file.isDirectory() || dir == null) {
        Object[] options = { "OK", file.isDirectory() ? "Verzeichnis öffnen" : optionName };
        final int showFile = 1;
        // Passing an options array makes those objects the buttons. The result is the index of the
        // pressed button, or JOptionPane.CLOSED_OPTION (-1) when the dialog is closed, which
        // matches neither branch.
        int result = JOptionPane.showOptionDialog(parentComponent, message,
            Functions.getTitle(), JOptionPane.CLOSED_OPTION, messageType, null, options, options[0]);
        if(result == showFile) {
          showFile(parentComponent, file);
        }
      } else {
        // Index 1 opens the file itself and index 2 its parent directory; the constants below must
        // match these positions.
        Object[] options = { "OK", optionName, "Verzeichnis öffnen" };
        final int showFile = 1;
        final int showDir = 2;
        int result = JOptionPane.showOptionDialog(parentComponent, message,
            Functions.getTitle(), JOptionPane.CLOSED_OPTION, messageType, null, options, options[0]);
        if(result == showFile) {
          showFile(parentComponent, file);
        } else if(result == showDir) {
          showFile(parentComponent, dir);
        }
      }
    }
  }
  
  public static void showExportFinishDialog(Component parentComponent,
      Object message, int messageType, List<? extends File> fileList) {
    // An empty list shows only the message, and a single file is handled like the one-file variant
    // with the default button label.
    if(fileList.isEmpty()) {
      JOptionPane.showMessageDialog(parentComponent, message,
          Functions.getTitle(), messageType);
    } else if(fileList.size() == 1) {
      showExportFinishDialog(parentComponent, message, 
          messageType, (File) fileList.get(0), "Datei öffnen");
    } else {
      // The first file's parent is the candidate directory, which is kept only if every file in
      // the list has exactly that parent.
      File dir = ((File) fileList.get(0)).getParentFile();

      // Verzeichnis nur anbieten, wenn alle Dateien darin liegen
      LOOP:
      if(dir != null) { 
        // break LOOP leaves the labelled if block as soon as one file lies elsewhere. With files
        // a/x and b/y, dir becomes null and only "OK" and "Dateien öffnen" are shown.
        for(File file : fileList) {
          if(!dir.equals(file.getParentFile())) {
            dir = null;
            break LOOP;
          }
        }
      }
      Object[] options = null;
      final int showFiles = 1;
      final int showDir = 2;
      if(dir != null) {
        options = new Object[] { "OK", "Dateien öffnen", "Verzeichnis öffnen" };
      } else {
        options = new Object[] { "OK", "Dateien öffnen" };
      }
      int result = JOptionPane.showOptionDialog(parentComponent, message,
          Functions.getTitle(), JOptionPane.CLOSED_OPTION, 
          messageType, null, options, options[0]); 
      if(result == showFiles) {
        showFiles(parentComponent, fileList);
      } else if(dir != null && result == showDir) {
        showFile(parentComponent, dir);
      }
    }
  }
  
  public static void showFile(Component caller, File file) {
    // A null file is silently ignored. An IOException is shown to the user via ErrorHandler, with
    // the window containing caller as parent.
    if(file != null) {
      try {
        showDocument(file);
      } catch(IOException ex) {
        ErrorHandler.handle("Fehler beim Öffnen von " + file, ex, Functions.getWindow(caller));
      }
    }
  }
  
  public static void showFiles(Component caller, Iterable<? extends File> fileIterable) {
    // Each file is opened in turn. Because showFile handles IOExceptions itself, a failing file
    // does not stop the remaining ones.
    for(File file : fileIterable) {
      showFile(caller, file);
    }
  }

}
