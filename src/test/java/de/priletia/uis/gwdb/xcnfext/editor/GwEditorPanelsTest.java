/*
 * Opens the test view SITE with extra panel data and exercises two GW editor parts on it: a link
 * pane updater that empties another detail panel after a commit, and the document command panel
 * that turns chosen files into document rows. Each test builds a fresh context and panel on the
 * event thread, with a system modifier that gives view DOK the GwDokCmdPanel; the modifier is a
 * static field and is cleared after each test so later generations are unaffected.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static xcnf.core.view.frame.ViewFrameTest.button;
import static xcnf.core.view.frame.ViewFrameTest.dialog;
import static xcnf.core.view.frame.ViewFrameTest.edt;
import static xcnf.core.view.frame.ViewFrameTest.find;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.SystemModifier;
import xcnf.core.view.TestViews;
import xcnf.core.view.form.pane.LinkPane;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

/** The GW editor's panel parts on SITE (test views plus panels.sql): the link pane updater and the document cmd panel. */
class GwEditorPanelsTest {
    private ViewContext context;
    private SimpleViewPanel site;

    @BeforeEach
    void open() throws Exception {
        context = TestViews.open();
        context.getJdbcTemplate().execute("runscript from 'classpath:de/priletia/uis/gwdb/xcnfext/editor/panels.sql'");
        ViewModelGenerator.systemModifier = new SystemModifier() {
            {
                init(new ModDesc[] {new ModDesc("DOK", (ctx, desc) -> desc.setCmdPanelType(GwDokCmdPanel.class.getName()))});
            }
        };
        // The panel is generated and its first model row selected on the event thread.
        site = edt(() -> {
            final SimpleViewPanel panel = (SimpleViewPanel) ViewPanelGenerators.generateViewPanel(context, "SITE");
            ViewPanels.selectModelRowOf(panel, 0);
            return panel;
        });
    }

    @AfterEach
    void resetModifier() {
        ViewModelGenerator.systemModifier = null;
    }

    @Test
    void guetUpdaterClearsTheOtherLinkPaneAfterACommit() throws Exception {
        edt(() -> {
            // Opening the third horizontal tab and refreshing the link pane fills the detail
            // panels; PAR_FEHLEND then shows two rows.
            site.getHorizontalTabbedPane().getTabbedPane().orElseThrow().setSelectedIndex(2);
            ((LinkPane) site.getHorizontalTabbedPane().getMaskPaneAt(1)).doRefresh(true);
            final ViewPanel guete = site.getDetailPanel("NICHT_BEAUFTRAGT");
            assertEquals(2, site.getDetailPanel("PAR_FEHLEND").getViewModel().getRowCount());
            ViewModels.setValueAt(guete.getViewModel(), "7", 0, "VALUE_CM");
            // The commit makes the updater clear PAR_FEHLEND while the committed panel keeps its
            // two rows.
            guete.doCommit();
            assertEquals(0, site.getDetailPanel("PAR_FEHLEND").getViewModel().getRowCount());
            assertEquals(2, guete.getViewModel().getRowCount());
            return null;
        });
        // The entered 7 is stored as 700 in VALUE_CM.
        assertEquals(700, context.getJdbcTemplate().queryForObject("select VALUE_CM from T_SAMPLE where SID=10", Integer.class));
    }

    @Test
    void dokCmdPanelAddsChosenFilesAsDocuments() throws Exception {
        final ViewPanel doks = site.getDetailPanel("DOKS");
        edt(() -> {
            site.getVerticalTabbedPane().setSelectedComponent(doks.getComponent());
            // The click is queued with invokeLater because it opens the file chooser; edt returns
            // first and the test thread can then look the dialog up by its title.
            SwingUtilities.invokeLater(() -> button(doks.getComponent(), "Dokument(e) hinzufügen").doClick());
            return null;
        });
        final JFileChooser chooser = find(dialog("Datei(en) wählen..."), JFileChooser.class).get(0);
        final File report = new File("/daten/Bericht #3+4.pdf");
        edt(() -> {
            chooser.setSelectedFiles(new File[] {report, new File("/daten/plan.txt")});
            chooser.approveSelection();
            return null;
        });
        final ViewModel model = edt(doks::getViewModel);
        // An empty task lets the rows added after approval reach the model before they are read.
        edt(() -> null);
        // The URL is the absolute path, the long name drops the extension and the characters # and
        // +, and SITE_ID is 1.
        assertEquals(List.of(report.getAbsolutePath(), "Bericht 34", 1L), List.of(ViewModels.getValueAt(model, 0, "URL"),
                ViewModels.getValueAt(model, 0, "LANGNAME"), ViewModels.getValueAt(model, 0, "SITE_ID")));
        // plan.txt gives plan.
        assertEquals("plan", ViewModels.getValueAt(model, 1, "LANGNAME"));
    }
}
