package de.priletia.uis.xfw.util;

/**
 * Build and revision information for a module; subclasses decide where the values come from.
 */
public abstract class ModuleInfo {

  private final String mName, mRootClass;

  /**
   * Konstruktor für <code>ModuleInfo</code>.
   * 
   * @param name Name der Moduls
   * @param rootClass Root-Klasse des Moduls für das Erkennen des Modul-Archivs
   */
  public ModuleInfo(String name, String rootClass) {
    mName = name;
    mRootClass = rootClass;
  }

  public final String getName() {
    return mName;
  }
  
  public Class<?> getRootClass() throws ClassNotFoundException {
    // Null when no root class name was given; otherwise the class is loaded by name, which can
    // throw.
    return mRootClass == null ? null : Class.forName(mRootClass);
  }
    
  public abstract String buildID();

  public abstract String revisionID();
  
  public abstract String buildDate();
  
  public abstract String revisionDate();
  
  public abstract String getJDKVersion();

  /**
   * Stellt eine Liste der Modul-Infos der übergebenen Module
   * in einem String zusammen, in dem ein Eintrag pro Zeile aufgeführt
   * ist. Das Format ist
   * <br><code><span style='color:blue'>NAME: DATUM BUILDID</span></code>.
   *  
   * @param m eine Liste von {@link ModuleInfo}-Objekten
   * 
   * @return eine String mit mehreren Zeilen mit den Infos der übergebenen
   *    Module in dem angegebenen Format
   */
  public static String listModules(ModuleInfo ... m) {

    // 1. Schritt: Länge des längsten Modulnamens berechnen 
    int length = 0;
    // The name column is as wide as the longest name. Example: with names "a" and "core", the line
    // for "a" gets 3 spaces after ": ".
    for (ModuleInfo moduleInfo : m) {
      length = Math.max(length, moduleInfo.getName().length());
    }

    // 2. Schritt: String zusammenstellen
    StringBuilder result = new StringBuilder();
    String sep = System.getProperty("line.separator");
    for (ModuleInfo moduleInfo : m) {
      String name = moduleInfo.getName();
      int pad = length - name.length();
      result.append(name);
      result.append(": ");
      for (int i=0; i<pad; i++) {
        result.append(' ');
      }
      
      String buildDate = moduleInfo.buildDate();
      String buildID = moduleInfo.buildID();
      
      // buildDate and buildID must not return null here. With neither present, the line shows "-"
      // if the root class loads, and the exception text if it does not.
      if(buildDate.isEmpty() && buildID.isEmpty()) {
        try {
          moduleInfo.getRootClass();
          result.append("-");
        } catch (ClassNotFoundException ex) {
          result.append(ex.toString());
        }
      } else {
        // The date and its trailing space are written only if a date is present, so a line with
        // only an ID has no extra blank.
        if(!buildDate.isEmpty()) {
          result.append(buildDate);
          result.append(' ');
        }
        result.append(buildID);
      }
      result.append(sep);
    }
  
    return result.toString();
  }
}
