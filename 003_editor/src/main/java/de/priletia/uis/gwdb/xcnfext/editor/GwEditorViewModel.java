/*
 * Base table view model for the editor. It routes the loaded and refresh-ended events to one
 * overridable hook and finds the Swing component of the model's view panel. It also queues warning
 * dialogs on the Swing event thread, dropping a request equal to the message still waiting to be
 * shown. Subclasses override handleModelLoaded and call showMessageLater from their value checks.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.xfw.gui.Functions;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelEvent;
import xcnf.core.view.model.event.ViewModelListener;
import xcnf.core.view.panel.ViewPanel;

public class GwEditorViewModel extends SimpleViewModel {
    private static final long serialVersionUID = -3926820700297227110L;

    @ConfigurableConstructor
    public GwEditorViewModel(
            @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
        super(viewContext);
        // Both events call the same hook, so a subclass reacts after the first load and again
        // after every refresh.
        addViewModelListener(new ViewModelListener() {

            @Override
            public void viewModelLoaded(ViewModelEvent event) {
                handleModelLoaded();
            }

            @Override
            public void viewModelRefreshEnded(ViewModelEvent event) {
                handleModelLoaded();
            }

        });
    }

    public static Component getComponent(ViewModel vm) {
        ViewPanel pp = vm.getViewPanel();
        // Null while no view panel is attached; subclasses treat a null component as the signal to
        // skip their checks.
        return (pp == null ? null : pp.getComponent());
    }

    public final Component getComponent() {
        return getComponent(this);
    }

    protected void handleModelLoaded() {
    }

    /**
     * The message queued but not yet shown, kept only to suppress an equal request in the
     * meantime.
     */
    private Object mPendingMessage;

    protected void showMessageLater(Object message) {
        // Two equal requests before the dialog runs give one dialog, not two.
        if (mPendingMessage != null && mPendingMessage.equals(message))
            return;
        mPendingMessage = message;
        SwingUtilities.invokeLater(() -> {
            JOptionPane.showMessageDialog(getComponent(), message,
                Functions.getTitle(), JOptionPane.WARNING_MESSAGE);
            // Cleared after the modal dialog returns, so the same message can be shown again
            // later.
            mPendingMessage = null;
        });
    }
}
