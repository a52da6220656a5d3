/*
 * Supplies module build information from the main attributes of the JAR manifest of the archive
 * containing the module's root class. The attributes are read once, lazily, and cached; each key
 * setter clears the cache so the next lookup reads the manifest again. revisionID combines the
 * version and revision attributes, and buildID returns the same text. buildDate tries several
 * attributes in turn and falls back to revisionDate. Any failure to locate or read the archive
 * leads to the given default values, not an exception.
 */
package de.priletia.uis.xfw.util;

import de.priletia.uis.fw.util.FWDate;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class ModuleManifestInfo extends ModuleInfo {

  /** MANIFEST-Attribut für Timestamp im bndlib-Format */
  private final static String KEY_LAST_MODIFIED = "Bnd-LastModified";
  
  /** MANIFEST-Attribut für den Build-Zeitpunkt */
  private final static String KEY_BUILD_TIME = "Build-Time";

  /** MANIFEST-Attribut für JDK-Version */
  private final static String KEY_CREATED_BY = "Created-By";

  private String mVersionIDKey = "Implementation-Version";
  private String mRevisionIDKey = "Revision-Number";
  private String mBuildDateKey = "Built-Date";

  private Attributes mMainAttributes;
  private boolean mInit;

  /**
   * Konstruktor für <code>ModuleManifestInfo</code>.
   * 
   * @param name Name der Moduls
   * @param rootClass Root-Klasse des Moduls für das Erkennen des Modul-Archivs
   */
  public ModuleManifestInfo(String name, String rootClass) {
    super(name, rootClass);
  }

  public void setVersionIDKey(String key) {
    mVersionIDKey = key;
    // Resetting mInit makes the next lookup read the manifest again, after the new key is in
    // effect.
    mInit = false;
  }

  public void setRevisionIDKey(String key) {
    mRevisionIDKey = key;
    mInit = false;
  }

  public void setBuildDateKey(String key) {
    mBuildDateKey = key;
    mInit = false;
  }

  public String getMainAttributeValue(String attributeName, String defValue) {
    try {
      // If the JAR could not be read, the cached attributes are null and this call throws. The
      // catch below then returns defValue, as it does for a missing attribute.
      String value = getMainAttributes().getValue(attributeName);
      if(value == null) {
        return defValue;
      }
      return value;
    } catch(Exception ex) {
      return defValue;
    }
  }
  
  private synchronized Attributes getMainAttributes() {
    if(!mInit) {
      try {
        // The JarFile is closed right after the manifest is read; only the Attributes object is
        // kept.
        try (JarFile jf = getJarFile()) {
          Manifest mf = jf.getManifest();
          mMainAttributes = mf.getMainAttributes();
        }
      } catch (Exception ex) {}
      // The flag is set even after a failure, so a module without a readable JAR is not looked up
      // again until a key setter resets it.
      mInit = true;
    }
    return mMainAttributes;
  }
  
  public JarFile getJarFile() {
    try {
      Class<?> c = getRootClass();
      URL jarURL = c.getProtectionDomain().getCodeSource().getLocation();
      // The code source location of the root class is the JAR path; it is opened without signature
      // verification. Any error, including a missing root class, yields null. A returned JarFile
      // is left open for the caller to close.
      return new JarFile(URLs.toFile(jarURL).orElseThrow(), false);
    } catch (Throwable ex) {
      return null;
    }
  }

  @Override
  public String buildID() {
    return revisionID();
  }

  @Override
  public String revisionID() {
    // Version "1.2" and revision "345" give "1.2/345"; if only one is present it is returned
    // alone, and "" if neither is present.
    StringBuilder sb = new StringBuilder();
    Object s = getMainAttributeValue(mVersionIDKey, null);
    if(s != null) {
      sb.append(s);
    }
    s = getMainAttributeValue(mRevisionIDKey, null);
    if(s != null) {
      if(sb.length() > 0) {
        sb.append("/");
      }
      sb.append(s);
    }
    return sb.toString();
  }

  @Override
  public String buildDate() {
    String bd = getMainAttributeValue(mBuildDateKey, null);
    if(bd == null) {
      String s = getMainAttributeValue(KEY_BUILD_TIME, null);
      if(s != null) {
        try {
          // Build-Time is parsed in a fixed English date pattern such as "Tue Mar 05 14:30:00 CET
          // 2024". A value that fails to parse leaves bd null for the next fallback.
          Date date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(s);
          bd = new FWDate(date).toString();
        } catch (Exception e) {
          ;
        }
      }
    }
    if(bd == null) {
      String s = getMainAttributeValue(KEY_LAST_MODIFIED, "");
      if(s != null) { 
        try {
          // Bnd-LastModified is read as a long number and passed to FWDate; a non-numeric value is
          // ignored.
          long l = Long.parseLong(s);
          bd = new FWDate(l).toString();
        } catch (Exception e) {
          ;
        }
      }
    }
    // When no attribute gave a date, revisionDate supplies the result, which is the empty string
    // here.
    return bd == null ? revisionDate() : bd;
  }

  @Override
  public String revisionDate() {
    return "";
  }

  @Override
  public String getJDKVersion() {
    return getMainAttributeValue(KEY_CREATED_BY, "");
  }

}
