package xcnf.core.view.generator;

import java.io.IOException;
import java.util.function.Function;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import xcnf.core.configurable.ConfigTypes;
import xcnf.core.context.ViewContext;
import xcnf.core.view.SystemModifier;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.model.filter.SimpleFilterModel;

/**
 * Makes the model of a view (or of a master model's link): the view description, modified by
 * {@link #systemModifier} and the caller's modifier, the model class MODEL_TYPE names (default
 * {@link SimpleViewModel}) under a filter model, loaded unless {@link #noData()}.
 */
public final class ViewModelGenerator {
    /** The program's modifiers, applied to every view description first. */
    public static SystemModifier systemModifier;

    private final ViewContext viewContext;
    private String viewName;
    private String where;
    private boolean noData;
    private ViewDescModifier viewModifier = ViewDescModifier.of();
    private ViewModel master;
    private LinkDesc linkDesc;

    private ViewModelGenerator(final ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    public static ViewModelGenerator generator(final ViewContext viewContext) {
        return new ViewModelGenerator(viewContext);
    }

    public ViewModelGenerator viewName(final String name) {
        viewName = name;
        return this;
    }

    /** An extra where term of the view query. */
    public ViewModelGenerator where(final String term) {
        where = term;
        return this;
    }

    /** The model is not loaded. */
    public ViewModelGenerator noData() {
        return noData(true);
    }

    public ViewModelGenerator noData(final boolean without) {
        noData = without;
        return this;
    }

    public ViewModelGenerator viewModifier(final ViewDescModifier modifier) {
        viewModifier = modifier;
        return this;
    }

    /** The detail view of the master's link, bound to the rows selected in the master's panel. */
    public ViewModelGenerator link(final ViewModel masterModel, final String linkName) {
        master = masterModel;
        linkDesc = masterModel.getViewDesc().getLinkDesc(linkName);
        viewName = linkDesc.getDetailView();
        return this;
    }

    /** @throws ViewGeneratorException no such view */
    public ViewDesc generateViewDesc() {
        final ViewDesc viewDesc = ViewDescs.load(viewContext, viewName);
        if (systemModifier != null) {
            systemModifier.accept(viewContext, viewDesc);
        }
        viewModifier.accept(viewContext, viewDesc);
        return viewDesc;
    }

    /** @throws ViewGeneratorException no such view, the model can't be made or loaded */
    public ViewModel generateViewModel() {
        return generateViewModel(generateViewDesc());
    }

    /** The model of a description made by {@link #generateViewDesc()}. */
    public ViewModel generateViewModel(final ViewDesc viewDesc) {
        final Function<Class<?>, Object> context = type -> type == ViewContext.class ? viewContext
                : type == ViewModel.class ? init(new SimpleViewModel(viewContext), viewDesc) : null;
        try {
            ViewModel model = viewDesc.getModelType() == null ? new SimpleViewModel(viewContext)
                    : ConfigTypes.newInstance(viewDesc.getModelType(), viewDesc.getModelParams(), ViewModel.class, context);
            if (model instanceof final SimpleViewModel simple) {
                init(simple, viewDesc);
            }
            if (!(model instanceof FilterModel)) {
                model = new SimpleFilterModel(model);
            }
            if (master != null) {
                ((SimpleViewModel) ViewModels.getInnermostViewModel(model)).setSatellite(new ViewSatellite(master, linkDesc));
                model.setMasterRows();
            }
            if (!noData) {
                model.refresh();
            }
            return model;
        } catch (final ConfigurationException | IOException | RuntimeException exc) {
            throw new ViewGeneratorException("can't make the model of view " + viewDesc.getViewName() + ": " + exc.getMessage(), exc);
        }
    }

    private SimpleViewModel init(final SimpleViewModel model, final ViewDesc viewDesc) {
        model.setViewDesc(viewDesc, where);
        model.configure();
        return model;
    }
}
