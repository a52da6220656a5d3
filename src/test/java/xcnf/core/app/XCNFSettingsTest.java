package xcnf.core.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import xcnf.core.app.XCNFSettingsConfigurator.Wildcard;
import xcnf.core.view.panel.menu.ContextMenuEntry;

class XCNFSettingsTest {

    @Test
    void configureKeepsWhatItWasGivenAndConfigureSafelyLeavesIt() {
        final ContextMenuEntry entry = new ContextMenuEntry() {
        };
        final ContextMenuEntry[] entries = {entry};
        XCNFSettings.configurator().fullScreen(true).wildcard(Wildcard.ASTERIKS).crossTable(false).viewCacheEnabled(false)
                .saveSel(true).contextMenuEntries(entries).configure();
        entries[0] = null;
        XCNFSettings.configureSafely();

        final XCNFSettings settings = XCNFSettings.get();
        assertTrue(settings.isFullScreen());
        assertEquals('*', settings.getWildcard().getCharacter());
        assertFalse(settings.isCrossTable());
        assertFalse(settings.isViewCacheEnabled());
        assertTrue(settings.isSaveSel());
        assertEquals(List.of(entry), settings.getContextMenuEntries());
        assertSame(settings, XCNFSettings.get());
    }
}
