package xcnf.core.app;

import java.util.List;

import xcnf.core.app.XCNFSettingsConfigurator.Wildcard;
import xcnf.core.view.panel.menu.ContextMenuEntry;

/**
 * The program-wide behaviour of XCNF views, set once at start through {@link #configurator()}.
 */
public final class XCNFSettings {
    private static volatile XCNFSettings current;

    private final boolean fullScreen;
    private final Wildcard wildcard;
    private final boolean crossTable;
    private final boolean viewCacheEnabled;
    private final boolean saveSel;
    private final List<ContextMenuEntry> contextMenuEntries;

    XCNFSettings(final XCNFSettingsConfigurator configurator) {
        fullScreen = configurator.fullScreen;
        wildcard = configurator.wildcard;
        crossTable = configurator.crossTable;
        viewCacheEnabled = configurator.viewCacheEnabled;
        saveSel = configurator.saveSel;
        contextMenuEntries = List.of(configurator.contextMenuEntries);
    }

    /** Starts a configuration from the defaults. */
    public static XCNFSettingsConfigurator configurator() {
        return new XCNFSettingsConfigurator();
    }

    /** Applies the defaults unless the program configured XCNF already. */
    public static synchronized void configureSafely() {
        if (current == null) {
            current = new XCNFSettings(configurator());
        }
    }

    static synchronized void set(final XCNFSettings settings) {
        current = settings;
    }

    /** The settings in force (the defaults if none were configured). */
    public static XCNFSettings get() {
        configureSafely();
        return current;
    }

    /** View frames open maximized. */
    public boolean isFullScreen() {
        return fullScreen;
    }

    /** The wildcard users type in filters. */
    public Wildcard getWildcard() {
        return wildcard;
    }

    /** Cross tables are offered. */
    public boolean isCrossTable() {
        return crossTable;
    }

    /** Generated view descriptions are cached. */
    public boolean isViewCacheEnabled() {
        return viewCacheEnabled;
    }

    /** Selections are saved. */
    public boolean isSaveSel() {
        return saveSel;
    }

    /** The entries of the table context menu, empty for the view engine's default. */
    public List<ContextMenuEntry> getContextMenuEntries() {
        return contextMenuEntries;
    }
}
