/*
 * Lets the user choose a file in an open dialog and passes it to DocumentViewer for display.
 * selectFile and showFile are public, so other code can run either step on its own; body stops
 * early when no file was chosen.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.FWFileChooserUtil;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.util.DocumentViewer;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

public class OpenFileAction extends StandardAction {
	
	private static final long serialVersionUID = 6331550579723707519L;
	
	public OpenFileAction() {
		super("Datei \u00f6ffnen");
	}
	
	public OpenFileAction(String title) {
		super(title);
	}
	
	@Override
	protected void body(ActionEvent e) throws FWException {
		Component comp = Functions.getComponent(e);
		File file = selectFile(comp);
		if (file == null) {
			return;
		}
		showFile(comp, file);
	}
	
	public File selectFile(Component caller) {
		Window window = Functions.getWindow(caller);
		JFileChooser chooser = FWFileChooserUtil.getFileChooser("Datei \u00f6ffnen...", "\u00d6ffnen", null);
		int returnVal = chooser.showOpenDialog(window);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		// saveDir is reached only after the user approves. A cancelled or failed dialog returns
		// null without touching the chooser's directory handling.
		FWFileChooserUtil.saveDir(chooser);
		return chooser.getSelectedFile();
	}
	
	public void showFile(Component caller, File file) {
		DocumentViewer.showFile(caller, file);
	}
	
}
