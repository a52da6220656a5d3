package xcnf.core.view.generator;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import xcnf.core.configurable.ConfigTypes;
import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Makes view panels: the PANEL_TYPE class (a {@link SimpleViewPanel}, default that one) over the
 * generated model; throw the unchecked {@link ViewGeneratorException}.
 */
public final class ViewPanelGenerators {

    private ViewPanelGenerators() {
    }

    /** The panel of the view, its rows loaded. */
    public static ViewPanel generateViewPanel(final ViewContext context, final String viewName) {
        return generateViewPanel(context, ViewModelGenerator.generator(context).viewName(viewName), null);
    }

    /** The panel of the model the generator makes; @param master the master's panel of a link's detail, else null */
    public static SimpleViewPanel generateViewPanel(final ViewContext context, final ViewModelGenerator generator, final ViewPanel master) {
        final ViewDesc viewDesc = generator.generateViewDesc();
        final ViewModel model = generator.generateViewModel(viewDesc);
        try {
            final SimpleViewPanel panel = viewDesc.getPanelType() == null ? new SimpleViewPanel()
                    : ConfigTypes.newInstance(viewDesc.getPanelType(), viewDesc.getPanelParams(), SimpleViewPanel.class,
                            ConfigTypes.contextOf(context, model));
            panel.init(context, model, master);
            return panel;
        } catch (final ConfigurationException exc) {
            throw new ViewGeneratorException("view " + viewDesc.getViewName() + ": can't create panel " + viewDesc.getPanelType(), exc);
        }
    }
}
