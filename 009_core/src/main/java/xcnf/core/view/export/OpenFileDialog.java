package xcnf.core.view.export;

import xcnf.core.context.ViewContext;

/**
 * Chooses a file to read.
 */
public class OpenFileDialog extends FileDialog {
    private static final long serialVersionUID = 1L;

    public OpenFileDialog(final ViewContext context) {
        super(context, false);
    }

    /** The chosen file's path, null if cancelled. */
    public String getImportFilePath() {
        return getFilePath();
    }
}
