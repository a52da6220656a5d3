package xcnf.core.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * Opens documents with the program the desktop assigns to them.
 */
public final class DocumentViewer {

    private DocumentViewer() {
    }

    /** @return false if the desktop can't open files */
    public static boolean showDocument(final File file) throws IOException {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            return false;
        }
        Desktop.getDesktop().open(file);
        return true;
    }
}
