package xcnf.core.configurable;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import xcnf.core.view.imports.ViewImportWizardDialog;
import xcnf.core.view.panel.ViewPanel;

/**
 * The import of a view, configured by its IMPORT_ACTION: a class name, optionally followed by
 * blank-separated params text.
 */
public class ConfigTypeImporter {

    /**
     * The importer the import action names, created with the panel, its model and context as
     * runtime context; the given default when there is no import action.
     */
    public static ConfigTypeImporter newImporterInstanceFrom(final ConfigTypeImporter defaultImporter, final ViewPanel viewPanel,
            final String importAction) throws ConfigurationException {
        if (importAction == null || importAction.isBlank()) {
            return defaultImporter;
        }
        final String[] typeAndParams = importAction.trim().split("\\s+", 2);
        return ConfigTypes.newInstance(typeAndParams[0], typeAndParams.length > 1 ? typeAndParams[1] : null, ConfigTypeImporter.class,
                ConfigTypes.contextOf(viewPanel, viewPanel.getViewModel(), viewPanel.getViewContext()));
    }

    /** Imports into the panel's view; by default through the import wizard (see {@link ViewImportWizardDialog}). */
    public void doImport(final ViewPanel viewPanel) {
        ViewImportWizardDialog.showImportDialog(viewPanel);
    }
}
