/*
 * Reads and writes export metadata held in a Properties object: the export date plus database
 * build and keylist dates, all stored as text in the dd.MM.yyyy HH:mm pattern. checkFile loads
 * such properties from a ZIP archive through XDEUtil and closes the archive before returning them.
 * The date getters return an empty Optional when a key is missing or its text does not parse.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.fw.FWException;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.Properties;

public class EditorTransferProperties {

    private static final String PROP_DB_BUILDDATE = "builddate";
    private static final String PROP_DB_KEYLISTS_DATE = "keylistsdate";
    
    private static final String PROP_DATUM = "datum";
    
    /**
     * Minute precision only: seconds are dropped on formatting, so a time of 14:05:59 is stored as
     * 14:05 and read back as 14:05:00. A new SimpleDateFormat is created per call, using the
     * default time zone.
     */
    private static String DATE_FORMAT = "dd.MM.yyyy HH:mm";

    /**
     * Starts each property set with datum stamped to the current time.
     */
    public static Properties createProperties() {
        Properties props = new Properties();
        setExportDatum(props, new Date());
        return props;
    }
    
    public static Properties checkFile(File file) throws FWException, IOException {
        Path importPath = Paths.get(file.getAbsolutePath());
        try (FileSystem zipFS = XDEUtil.openZIP(importPath)) {
            Properties result = XDEUtil.loadProperties(zipFS);
            return result;
        }
    }

    public static void setExportDatum(Properties props, Date date) {
        props.setProperty(PROP_DATUM, new SimpleDateFormat(DATE_FORMAT).format(date));
    }

    /**
     * Returns the stored text unparsed, or an empty string when datum is absent.
     */
    public static String getExportDatum(Properties props) {
        return props.getProperty(PROP_DATUM, "");
    }

    public static void setDBBuilddate(Properties props, Date value) {
        props.setProperty(PROP_DB_BUILDDATE, new SimpleDateFormat(DATE_FORMAT).format(value));
    }

    /**
     * Missing key and unparseable text both yield empty, so callers cannot tell them apart.
     * SimpleDateFormat is lenient by default and may accept out-of-range fields.
     */
    public static Optional<Date> getDBBuilddate(Properties props) {
        String value = props.getProperty(PROP_DB_BUILDDATE, null);
        try {
            return value == null
                    ? Optional.empty()
                    : Optional.of(new SimpleDateFormat(DATE_FORMAT).parse(value));
        } catch (ParseException ex) {
            return Optional.empty();
        }
    }

    public static void setDBKeylistsdate(Properties props, Date value) {
        props.setProperty(PROP_DB_KEYLISTS_DATE, new SimpleDateFormat(DATE_FORMAT).format(value));
    }

    /**
     * Same handling as getDBBuilddate, applied to the keylistsdate key.
     */
    public static Optional<Date> getDBKeylistsdate(Properties props) {
        String value = props.getProperty(PROP_DB_KEYLISTS_DATE, null);
        try {
            return value == null
                    ? Optional.empty()
                    : Optional.of(new SimpleDateFormat(DATE_FORMAT).parse(value));
        } catch (ParseException ex) {
            return Optional.empty();
        }
    }

}
