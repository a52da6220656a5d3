/*
 * Lets the user pick a Swing look and feel from a list in a confirm dialog, then applies it to
 * every open window. Candidates are gathered in a fixed order: the look and feel active when the
 * first instance was built, the extra classes that can be loaded, all installed ones, and last the
 * current one. Duplicates are dropped by class name, so the first source to add a class decides
 * its display name. The current look and feel is preselected.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.gui.FWList;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

/**
 * Aktion zur Auswahl des LookAndFeels. Sie ist <b>keine</b> TestAction.
 */
public class LookAndFeelAction extends StandardAction {
	
	private static final long serialVersionUID = 3508434950317242328L;
	
	/**
	 * Captured only by the first constructor call and shared by all later instances. This keeps
	 * the "Default" entry pointing at the start-up look and feel even after the user has switched.
	 */
	private static LookAndFeel defaultLaF;
	
	/** Zusaetzliche Look and Feels, die angeboten werden, wenn ihre Klasse geladen werden kann */
	private static String[] ADDITIONAL_LAF = {"net.disy.lib.swing.look.DisyLookAndFeel"};
	
	public LookAndFeelAction() {
		super("LookAndFeel w\u00e4hlen");
		if (defaultLaF == null) {
			defaultLaF = UIManager.getLookAndFeel();
		}
	}
	
	@Override
	protected void body(ActionEvent e) throws Exception {
		Component caller = Functions.getComponent(e);
		
		List<Entry> entries = new ArrayList<>();
		
		if (defaultLaF != null) {
			entries.add(new Entry("Default (" + defaultLaF.getName() + ")", defaultLaF.getClass().getName()));
		}
		
		for (String name : ADDITIONAL_LAF) {
			try {
				Class<?> lafClass = Class.forName(name);
				Entry entry = createEntryFor(lafClass);
				// contains relies on Entry.equals, which compares only class names, so an extra
				// class that is also installed or the default appears just once.
				if (!entries.contains(entry)) {
					entries.add(entry);
				}
			} catch (Exception ex) {
				// dann halt nicht...
			}
		}
		
		LookAndFeelInfo[] ls = UIManager.getInstalledLookAndFeels();
		for (LookAndFeelInfo info : ls) {
			Entry entry = createEntryFor(info);
			if (!entries.contains(entry)) {
				entries.add(entry);
			}
		}
		
		int indexOfCurrent = -1;
		LookAndFeel currentLaF = UIManager.getLookAndFeel();
		if (currentLaF != null) {
			Entry entry = createEntryFor(currentLaF);
			if (!entries.contains(entry)) {
				entries.add(entry);
			}
			// indexOf matches by class name, so it finds the current look and feel even when an
			// earlier source added it under another display name.
			indexOfCurrent = entries.indexOf(entry);
		}
		
		FWList<?> listField = new FWList<>(entries.toArray());
		listField.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (indexOfCurrent >= 0) {
			listField.setSelectedIndex(indexOfCurrent);
		}
		
		Object message = new Object[]{"Bitte w\u00e4hlen Sie ein LookAndFeel aus:\n", " ", new JScrollPane(listField)};
		String title = "LookAndFeel-Auwahl";
		int n = JOptionPane.showConfirmDialog(Functions.getWindow(caller), message, title, JOptionPane.OK_CANCEL_OPTION,
		    JOptionPane.QUESTION_MESSAGE);
		
		// The selection is read after the dialog has closed. Cancel, or OK with nothing selected,
		// leaves the look and feel unchanged.
		int selected = listField.getSelectedIndex();
		if (n == JOptionPane.OK_OPTION && selected >= 0) {
			setLookAndFeel(entries.get(selected).className);
		}
	}
	
	private void setLookAndFeel(String className) throws Exception {
		UIManager.setLookAndFeel(className);
		
		Window[] windows = Window.getWindows();
		for (Window w : windows) {
			// updateComponentTreeUI on each window makes components that are already shown pick up
			// the new UI delegates. Without it, only components created afterwards would change.
			SwingUtilities.updateComponentTreeUI(w);
		}
	}
	
	private Entry createEntryFor(Class<?> lafClass) {
		String name = lafClass.getSimpleName();
		// A class that is not a LookAndFeel, or that cannot be instantiated through its
		// no-argument constructor, keeps its simple class name as the label.
		if (LookAndFeel.class.isAssignableFrom(lafClass)) {
			try {
				LookAndFeel laf = (LookAndFeel) lafClass.getDeclaredConstructor().newInstance();
				name = laf.getName();
			} catch (Exception ex) {
				// dann bleibt der einfache Klassenname
			}
		}
		
		return new Entry(name, lafClass.getName());
	}
	
	private Entry createEntryFor(LookAndFeel laf) {
		return new Entry(laf.getName(), laf.getClass().getName());
	}
	
	private Entry createEntryFor(LookAndFeelInfo info) {
		return new Entry(info.getName(), info.getClassName());
	}
	
	private static class Entry {
		
		private final String name;
		
		private final String className;
		
		public Entry(String name, String className) {
			this.name = name;
			this.className = className;
		}
		
		@Override
		public boolean equals(Object obj) {
			// Equality and hashCode depend only on className, so two entries with different
			// display names count as the same entry.
			return obj instanceof Entry peer && className.equals(peer.className);
		}
		
		@Override
		public int hashCode() {
			return className.hashCode();
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
	
}
