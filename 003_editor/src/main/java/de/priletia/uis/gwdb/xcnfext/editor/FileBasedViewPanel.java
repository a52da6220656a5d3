package de.priletia.uis.gwdb.xcnfext.editor;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Basis-Ansicht eines Fensters, dessen Daten aus einer Datei stammen: Datei (gesperrt, solange sie offen ist),
 * Kategorie und ob die Daten noch in die Datei geschrieben werden müssen (Titel mit "*").
 */
public class FileBasedViewPanel extends SimpleViewPanel {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(FileBasedViewPanel.class);
	private static final String ORIGINAL_TITLE = "FileBasedViewPanel.originalTitle";

	private File file;
	private EditorTransfer.Category category;
	private boolean exportRequired;
	private transient FileChannel lockChannel;
	private boolean closeHooked;

	/** Die Basis-Ansicht (oberster Master) der Ansicht, null wenn diese keine dateibasierte ist. */
	public static FileBasedViewPanel findBase(ViewPanel panel) {
		while (panel != null && panel.getMaster() != null) {
			panel = panel.getMaster();
		}
		return panel instanceof FileBasedViewPanel base ? base : null;
	}

	/** Die Basis-Ansicht des Fensters, null wenn es keine hat. */
	public static FileBasedViewPanel findBase(JInternalFrame frame) {
		return frame instanceof ViewFrame viewFrame ? findBase(viewFrame.getViewPanel()) : null;
	}

	/** Das Schließen des Fensters mit dieser Ansicht fragt {@link #canClose()}; danach wird die Datei freigegeben. */
	@Override
	public void addNotify() {
		super.addNotify();
		final JInternalFrame frame = getParentFrame();
		if (!closeHooked && frame instanceof ViewFrame viewFrame && viewFrame.getViewPanel() == this) {
			closeHooked = true;
			// registered after the frame's own listener, which saves the changes first
			frame.addVetoableChangeListener(event -> {
				if (JInternalFrame.IS_CLOSED_PROPERTY.equals(event.getPropertyName()) && Boolean.TRUE.equals(event.getNewValue())) {
					if (!canClose()) {
						throw new PropertyVetoException("Fenster bleibt offen", event);
					}
					unlockFile();
				}
			});
		}
	}

	/** @return false, wenn das Fenster offen bleiben soll */
	protected boolean canClose() {
		return true;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		unlockFile();
		this.file = file;
		updateTitle();
	}

	public EditorTransfer.Category getCategory() {
		return category;
	}

	public void setCategory(EditorTransfer.Category category) {
		this.category = category;
	}

	public boolean isExportRequired() {
		return exportRequired;
	}

	public void setExportRequired(boolean exportRequired) {
		this.exportRequired = exportRequired;
		updateTitle();
	}

	public String getViewName() {
		return getViewDesc().getViewName();
	}

	/** Ungespeicherte Änderungen in der Ansicht oder ihren Details. */
	public boolean isModifiedRecursive() {
		return isModified();
	}

	public JInternalFrame getParentFrame() {
		return (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, this);
	}

	/** Der Titel des Fensters mit dem Dateinamen, ohne die Markierung "*". */
	public String getOriginalTitle(JInternalFrame frame) {
		final Object original = frame.getClientProperty(ORIGINAL_TITLE);
		final String title = original == null ? frame.getTitle() : (String) original;
		return file == null ? title : title + " - " + file.getName();
	}

	/** Sperrt die Datei für andere, solange sie hier offen ist (Fehler werden nur geloggt). */
	public void lockFile() {
		if (file == null || lockChannel != null || !file.isFile()) {
			return;
		}
		try {
			final FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE);
			final boolean locked;
			try {
				locked = channel.tryLock() != null;
			} catch (IOException | OverlappingFileLockException exc) {
				channel.close();
				throw exc;
			}
			if (!locked) {
				channel.close();
				LOGGER.warn("Datei {} ist durch ein anderes Programm gesperrt", file);
			} else {
				lockChannel = channel;
			}
		} catch (IOException | OverlappingFileLockException exc) {
			LOGGER.warn("Datei {} nicht sperrbar", file, exc);
		}
	}

	public void unlockFile() {
		if (lockChannel != null) {
			try {
				lockChannel.close();
			} catch (IOException exc) {
				LOGGER.warn("Datei {} nicht freigebbar", file, exc);
			}
			lockChannel = null;
		}
	}

	/** Titel des Fensters: Originaltitel, Dateiname, "*" solange der Export aussteht (im Event-Thread, nach dem Laufenden). */
	private void updateTitle() {
		SwingUtilities.invokeLater(() -> {
			final JInternalFrame frame = getParentFrame();
			if (frame != null && findBase(this) == this) {
				if (frame.getClientProperty(ORIGINAL_TITLE) == null) {
					frame.putClientProperty(ORIGINAL_TITLE, frame.getTitle());
				}
				frame.setTitle(getOriginalTitle(frame) + (exportRequired ? " *" : ""));
			}
		});
	}
}
