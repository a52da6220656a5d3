package xcnf.core.view.generator;

import java.util.Objects;

import javax.swing.JInternalFrame;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.model.ViewModel;

/**
 * Makes the frame of a view (it goes on XcnfInternalFrame's desktop when made visible); throws the
 * unchecked {@link ViewGeneratorException}.
 */
public final class ViewFrameGenerator {
    private final ViewContext context;
    private final ViewModelGenerator modelGenerator;
    private String viewName;

    private ViewFrameGenerator(final ViewContext context) {
        this.context = context;
        modelGenerator = ViewModelGenerator.generator(context);
    }

    public static ViewFrameGenerator generator(final ViewContext context) {
        return new ViewFrameGenerator(context);
    }

    public ViewFrameGenerator viewName(final String name) {
        viewName = name;
        modelGenerator.viewName(name);
        return this;
    }

    /** Only the rows of this condition (null: all). */
    public ViewFrameGenerator where(final String where) {
        modelGenerator.where(where);
        return this;
    }

    /** The rows are not loaded. */
    public ViewFrameGenerator noData() {
        return noData(true);
    }

    public ViewFrameGenerator noData(final boolean without) {
        modelGenerator.noData(without);
        return this;
    }

    public ViewFrameGenerator viewModifier(final ViewDescModifier modifier) {
        modelGenerator.viewModifier(modifier);
        return this;
    }

    /** The detail view of the master's link with the rows of the master panel's selection. */
    public ViewFrameGenerator link(final ViewModel master, final String linkName) {
        modelGenerator.link(master, linkName);
        viewName = master.getViewDesc().getLinkDesc(linkName).getDetailView();
        return this;
    }

    public ViewFrame generateViewFrame() {
        return generateViewFrame(null);
    }

    /**
     * The frame of the view that the same parent opened before (still on the desktop), else a new one.
     *
     * @param newFrame make a new frame in any case
     */
    public ViewFrame findMakeViewFrame(final Object parentId, final boolean newFrame) {
        if (!newFrame && XcnfInternalFrame.getDesktop() != null) {
            for (final JInternalFrame frame : XcnfInternalFrame.getDesktop().getAllFrames()) {
                if (frame instanceof final ViewFrame viewFrame && Objects.equals(viewFrame.getParentId(), parentId)
                        && viewFrame.getViewPanel().getViewDesc().getViewName().equals(viewName)) {
                    return viewFrame;
                }
            }
        }
        return generateViewFrame(parentId);
    }

    private ViewFrame generateViewFrame(final Object parentId) {
        return new ViewFrame(ViewPanelGenerators.generateViewPanel(context, modelGenerator, null), parentId);
    }
}
