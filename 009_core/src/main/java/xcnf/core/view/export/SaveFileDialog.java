/*
 * Uses the save variant of FileDialog, so a typed name without an extension gets the chosen
 * filter's extension.
 */
package xcnf.core.view.export;

import xcnf.core.context.ViewContext;

/**
 * Chooses a file to write.
 */
public class SaveFileDialog extends FileDialog {
    private static final long serialVersionUID = 1L;

    public SaveFileDialog(final ViewContext context) {
        super(context, true);
    }
}
