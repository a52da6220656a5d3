/*
 * Collects settings in package-private fields that the XCNFSettings constructor copies. Each
 * setter returns this, so calls chain. configure builds a new XCNFSettings and puts it in force,
 * replacing any settings in force before. Wildcard pairs each option with the character users
 * type.
 */
package xcnf.core.app;

import xcnf.core.view.panel.menu.ContextMenuEntry;

/**
 * Collects XCNF settings; {@link #configure()} puts them in force.
 */
public final class XCNFSettingsConfigurator {

    /** The wildcard character of filter input. */
    public enum Wildcard {
        PERCENT('%'), ASTERIKS('*');

        private final char character;

        Wildcard(final char character) {
            this.character = character;
        }

        public char getCharacter() {
            return character;
        }
    }

    /**
     * Defaults: not full screen, percent wildcard, cross tables and view cache on, selections not
     * saved, and no context menu entries.
     */
    boolean fullScreen;
    Wildcard wildcard = Wildcard.PERCENT;
    boolean crossTable = true;
    boolean viewCacheEnabled = true;
    boolean saveSel;
    ContextMenuEntry[] contextMenuEntries = {};

    XCNFSettingsConfigurator() {
    }

    public XCNFSettingsConfigurator fullScreen(final boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public XCNFSettingsConfigurator wildcard(final Wildcard wildcard) {
        this.wildcard = wildcard;
        return this;
    }

    public XCNFSettingsConfigurator crossTable(final boolean crossTable) {
        this.crossTable = crossTable;
        return this;
    }

    public XCNFSettingsConfigurator viewCacheEnabled(final boolean viewCacheEnabled) {
        this.viewCacheEnabled = viewCacheEnabled;
        return this;
    }

    public XCNFSettingsConfigurator saveSel(final boolean saveSel) {
        this.saveSel = saveSel;
        return this;
    }

    public XCNFSettingsConfigurator contextMenuEntries(final ContextMenuEntry[] contextMenuEntries) {
        // Cloned so that later changes to the caller's array cannot alter these settings.
        this.contextMenuEntries = contextMenuEntries.clone();
        return this;
    }

    /** Puts the settings in force. */
    public void configure() {
        XCNFSettings.set(new XCNFSettings(this));
    }
}
