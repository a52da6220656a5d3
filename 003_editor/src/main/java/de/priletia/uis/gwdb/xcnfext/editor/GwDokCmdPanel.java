/*
 * Command panel that adds files as document rows and opens the file of the selected row. Adding
 * inserts a row per chosen file and fills URL with the absolute path and LANGNAME with the cleaned
 * file name. Showing reads URL from the selected model row and passes it to DocumentViewer. A save
 * button appears only when the master view is GW_MO. The last chooser directory is kept in a
 * static field shared by all instances.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.util.FileUtils;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import xcnf.core.swing.XJButton;
import xcnf.core.util.DocumentViewer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

/**
 * Command-Panel zum Hinzufügen und Anzeigen von Dokumenten.
 *
 */
public class GwDokCmdPanel extends GwEditorBaseViewCmdPanel
                           implements DokConstants {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an instance of this panel.
	 *
	 * @param vPanel the view-panel to create this panel for
	 */
	@ConfigurableConstructor
	public GwDokCmdPanel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)
			ViewPanel vPanel) {
		super(vPanel);
	}

	@Override
	public void init() {
		final ActionHandler aktionHandler = getViewPanel().getActionHandler();
		// Besides its button, the show action is also handed to the view panel's action handler.
		aktionHandler.add(showDok, 4);

		final JButton addButton = new XJButton(addDok);
		final JButton showButton = new XJButton(showDok);

		final JPanel jp = new JPanel();
		jp.add(addButton);
		jp.add(showButton);

		final ViewPanel master = getViewPanel().getMaster();
		// The save button is added on the east side only when this view's master is the GW_MO
		// view.
		if ((master != null) && "GW_MO".equals(master.getViewDesc().getViewName())) {
			final JPanel jpSave = new JPanel();
			final JButton saveButton = new XJButton(getSaveAction());
			jpSave.add(saveButton);
			add(jpSave, BorderLayout.EAST);
		}

		add(jp, BorderLayout.CENTER);
	}

	/**
	 * Both actions ignore their event apart from the cast and act on this panel's view.
	 */
	private final Action addDok = StandardAction.of(
		e -> addDokument((ActionEvent) e), "Dokument(e) hinzufügen");
	private final Action showDok = StandardAction.of(
		e -> showDokument((ActionEvent) e), "Dokument anzeigen");

	/**
	 *
	 * @param e ActionEvent; nicht verwendet
	 */
	private final void addDokument(ActionEvent e) {
		final ViewPanel vp = getViewPanel();
		final ViewModel vm = vp.getViewModel();

		if (!vp.getViewDesc().hasInsertRight()) {
			return; // vorzeitig
		}

		// If canInsert(false) fails, the user is told to select a parent object, and no file
		// dialog opens.
		if (!vm.canInsert(false)) {
			JOptionPane.showMessageDialog(Functions.getWindow(this),
				"Die Aktion kann nicht ausgeführt werden.\nBitte stellen Sie sicher, dass ein übergeordnetes Objekt ausgewählt ist.",
				"Einfügen",
				JOptionPane.WARNING_MESSAGE);
			return; // vorzeitig
		}

		final File[] files = chooseInputFiles();
		if ((files == null) || (files.length == 0)) {
			return; // abgebrochen
		}

		final int idxURL = vm.findColumn("URL");
		final int idxName = vm.findColumn("LANGNAME");

		for (File file : files) {
			final String url = file.getAbsolutePath();

			// Neuen Datensatz anfügen
			vp.doInsert();

			// Und URL in neuem Datensatz (und Namen...) festlegen
			final String langNam = stripForbiddenChars(FileUtils.stripExtension(file.getName().trim()));
			// After each insert, every new row whose URL is still null gets this file's path. Rows
			// filled for earlier files are skipped, but any other new row that still lacks a URL
			// receives this path too.
			final int len = vm.getRowCount();
			for (int plyIx = 0; plyIx < len; ++plyIx) {
				if (vm.isNew(plyIx) && (null == vm.getValueAt(plyIx, idxURL))) {
					vm.setValueAt(url, plyIx, idxURL);
					// An empty cleaned name leaves LANGNAME unchanged.
					if (!langNam.isEmpty()) { // gewissermaßen kosmetisch.
						vm.setValueAt(langNam, plyIx, idxName);
					}
				}
			}
		}
	}

    /**
     * Removes all characters that are not allowed in document names.
     *
     * @param input name to clean
     * @return name without forbidden characters
     */
	private static String stripForbiddenChars(String input) {
		final int inLen = input.length();
		final StringBuilder val = new StringBuilder(inLen);
		for (int ux = 0; ux < inLen; ++ux) {
			final char cx = input.charAt(ux);
			// Keeps each character that is not in the forbidden set, which is the same set
			// GwDokValidator rejects. For example, "a/b?c" becomes "abc".
			if ("\\/:*?\"<>|,%&#`\u00b4+".indexOf(cx) < 0) {
				val.append(cx);
			}
		}
		final String uVal = val.toString();
		return uVal;
	}

	/**
	 *
	 * @param e ActionEvent; nicht verwendet
	 */
	private final void showDokument(ActionEvent e) {
		final ViewPanel vp = getViewPanel();
		final ViewModel vm = vp.getViewModel();

		final int row = ViewPanels.selectedModelRowOf(vp);
		if (row < 0)  {
			return; // vorzeitig
		}
		final int colURL = vm.findColumn("URL");
		// The cast assumes URL holds a String. A null or empty value does nothing.
		final String text = (String) vm.getValueAt(row, colURL);

		if ((text != null) && !text.isEmpty()) {
			final File file = new File(text);

			Exception cause = null;
			try {
				// A false return and an exception both lead to the error message with the absolute
				// path. The exception is passed as the cause when there is one.
				if (DocumentViewer.showDocument(file)) {
					return; // done
				}
			} catch (Exception exc) {
				cause = exc;
			}
			final String msg = "Das Dokument kann nicht geöffnet werden.\nDatei: " + file.getAbsolutePath();
			ErrorHandler.handle(msg, cause, Functions.getWindow(this));
		}
	}

	/**
	 * Shows a File-Chooser for selecting one or more files.
	 *
	 * @return array with chosen files, null if cancelled
	 */
	private File[] chooseInputFiles() {
        // Starts in the directory of the last approved selection. While mDefaultDir is null,
        // JFileChooser uses its own default directory.
        final JFileChooser chooser = new JFileChooser(mDefaultDir);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(true);
        chooser.setDialogTitle("Datei(en) wählen...");
        chooser.setApproveButtonText("Wählen");
        final int returnVal = chooser.showOpenDialog(Functions.getWindow(this));
        if (returnVal != JFileChooser.APPROVE_OPTION) {
			return null; // abgebrochen
		}

        // merken fuer spaeter
        mDefaultDir = chooser.getCurrentDirectory();

        return chooser.getSelectedFiles();
	}

	private static File mDefaultDir;
}
