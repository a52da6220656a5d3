/*
 * Starts an editor application on a private copy of the shipped database: main unpacks it into a
 * new temporary folder, points the JDBC URL property at it, logs in and opens the editor.
 * postBuild then wires the window's desktop and makes the two parameter list root views open as
 * file-based panels, while the inner data handler tells the library which views, tables and export
 * settings its file jobs work on.
 */
package xcnf.editor.example;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;

import alriren.build.Builder;
import de.priletia.uis.gwdb.xcnfext.editor.EditorTransfer;
import de.priletia.uis.gwdb.xcnfext.editor.FileBasedViewPanel;
import de.priletia.uis.gwdb.xcnfext.editor.XDEExportConfig;
import de.priletia.uis.seldator.h2.H2DatabaseResources;
import xcnf.core.Global;
import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.query.Table;
import xcnf.core.swing.DesktopWorkspaceManager;
import xcnf.core.view.SystemModifier;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.editor.app.EditorApplicationModel;
import xcnf.editor.io.DataHandler;

/**
 * Example of the file-based editor library: the parameter lists of the GWDB-Editor's database (a fresh copy per
 * start) edited in .xde files, with the menu of editor.xml calling the library's jobs.
 */
public final class ParamListEditor extends EditorApplicationModel {
    /**
     * Session from the login; the data handler is built with it and getViewContext returns it.
     */
    private final ViewContext context;

    private ParamListEditor(final ViewContext context) {
        this.context = context;
        // Must follow the assignment above, as the handler's constructor passes the outer context
        // field to its superclass.
        setDataHandler(new ParamListDataHandler());
    }

    public static void main(final String[] args) throws Exception {
        final Path dir = Files.createTempDirectory("editor-db");
        H2DatabaseResources.unpackToDir(dir);
        // The same file and mode options that unpackToDir used to create the database.
        System.setProperty("xcnf.jdbc.url", "jdbc:h2:" + dir.resolve("seldator") + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH");
        new ParamListEditor(XLogin.doLogin(0, "seldator", "seldator")).open();
    }

    @Override
    protected ViewContext getViewContext() {
        return context;
    }

    @Override
    public URL getUI() {
        return ParamListEditor.class.getResource("editor.xml");
    }

    /** The desktop of the main window; the editor's and the export's root view are file-based panels. */
    @Override
    public void postBuild(final Builder builder) {
        // The widget id must name a JDesktopPane in the built UI, otherwise the cast fails.
        final JDesktopPane desktop = (JDesktopPane) builder.widgetAt("desktop");
        setWorkspaceManager(new DesktopWorkspaceManager(desktop));
        XcnfInternalFrame.setDesktop(desktop);
        Global.setMainFrame((JFrame) builder.getAppFrame());
        final ViewDescModifier fileBased = (viewContext, viewDesc) -> viewDesc.setPanelType(FileBasedViewPanel.class.getName());
        // A static field, so the modifier holds for every view generated in this process from now
        // on; the anonymous subclass registers both root views through its initializer.
        ViewModelGenerator.systemModifier = new SystemModifier() {
            {
                init(new ModDesc[] {new ModDesc("GW_PARAMLISTE_EDITOR", fileBased), new ModDesc("EXP_GW_PARAMLISTE_EDITOR", fileBased)});
            }
        };
    }

    @Override
    public void close() {
        // Closing the editor ends the whole program with a normal exit.
        exit(Global.ExitType.NORMAL);
    }

    /** The parameter lists with their parameters, written as the GWDB-Editor writes its parameter list files. */
    private final class ParamListDataHandler extends DataHandler {
        /**
         * One export setting for parameter lists, read both for the export config and for the zip
         * folder name.
         */
        private final XDEExportConfig export = EditorTransfer.fromEditor().createExportConfig(EditorTransfer.Category.PARAM);

        private ParamListDataHandler() {
            super(context);
        }

        @Override
        protected String getVariableRecentFile() {
            return "EDITOR_EXAMPLE_RECENT_FILE";
        }

        @Override
        protected EditorApplicationModel getEdiorInstance() {
            return ParamListEditor.this;
        }

        @Override
        protected Table[] getTablesToTruncate() {
            return new Table[] {Table.dualBackedSourceOf("GW_ZUORD_PL_PARAM_EDITOR"), Table.dualBackedSourceOf("GW_PARAMLISTE_EDITOR")};
        }

        @Override
        protected String getXdeRootViewName() {
            return "EXP_GW_PARAMLISTE_EDITOR";
        }

        @Override
        protected String getEditorRootViewName() {
            return "GW_PARAMLISTE_EDITOR";
        }

        @Override
        protected ExportConfig getExportConfig() {
            return export.getConfig();
        }

        @Override
        protected String getZipFolderName() {
            return export.getDirName();
        }

        @Override
        protected boolean isExportAllowed(final ViewPanel viewPanel) {
            // Every panel may be exported.
            return true;
        }
    }
}
