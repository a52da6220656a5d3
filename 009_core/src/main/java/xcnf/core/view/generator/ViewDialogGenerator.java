/*
 * Wraps a ViewModelGenerator, so only the view name is set here and the model settings are passed
 * through it. makeViewDialog builds the view panel from that generator and places it in a new
 * ViewDialog.
 */
package xcnf.core.view.generator;

import javax.swing.JFrame;

import xcnf.core.context.ViewContext;
import xcnf.core.view.dialog.ViewDialog;

/**
 * Makes the dialog of a view (not yet visible); throws the unchecked {@link ViewGeneratorException}.
 */
public final class ViewDialogGenerator {
    private final ViewContext context;
    private final ViewModelGenerator modelGenerator;

    private ViewDialogGenerator(final ViewContext context) {
        this.context = context;
        modelGenerator = ViewModelGenerator.generator(context);
    }

    public static ViewDialogGenerator generator(final ViewContext context) {
        return new ViewDialogGenerator(context);
    }

    public ViewDialogGenerator viewName(final String name) {
        modelGenerator.viewName(name);
        return this;
    }

    /** @param loadData load the rows */
    public ViewDialog makeViewDialog(final JFrame owner, final boolean modal, final boolean loadData) {
        // Each call sets the generator's noData flag from loadData, so an earlier call's choice
        // does not carry over.
        return new ViewDialog(owner, modal, ViewPanelGenerators.generateViewPanel(context, modelGenerator.noData(!loadData), null));
    }
}
