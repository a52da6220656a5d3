package de.priletia.uis.gwdb.xcnfext.editor;

import java.util.Properties;

import xcnf.core.view.xde.export.ExportConfig;

/**
 * An export tree with the ZIP directory it goes to, the link leading from the display view to its
 * root, and the properties written beside it.
 */
public class XDEExportConfig {
    private final ExportConfig config;
    private String dirName;
    private String entryLink;
    private Properties properties;

    public XDEExportConfig(ExportConfig config) {
        this.config = config;
    }

    public ExportConfig getConfig() {
        return config;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    /** Null: the model handed to the export is the root's. */
    public String getEntryLink() {
        return entryLink;
    }

    public void setEntryLink(String entryLink) {
        this.entryLink = entryLink;
    }

    /** Null: no properties.txt. */
    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
