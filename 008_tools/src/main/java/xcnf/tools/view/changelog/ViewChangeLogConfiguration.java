package xcnf.tools.view.changelog;

/**
 * Configuration parameters for view parsing.
 */
public final class ViewChangeLogConfiguration {

    /** Archive extensions. */
    public static final String DEFAULT_ARCHIVE_EXTENSION = ".zip";
    /**
     * Like the default, it includes the leading dot, so it can be matched against a filename
     * suffix.
     */
    public static final String JAR_ARCHIVE_EXTENSION = ".jar";

    /** Default filename of an archive. */
    public static final String DEFAULT_ARCHIVE_FILENAME = "views.zip";

    /** Default file extension of views definitions file. */
    public static final String DEFAULT_XML_FILE_EXTENSION = ".xml";

    /**
     * Default filename containing a list of views in an archive.
     */
    public static final String DEFAULT_VIEWLIST_FILENAME = ".viewlist" + DEFAULT_XML_FILE_EXTENSION;


    private ViewChangeLogConfiguration() {
        // utility class
    }

}
