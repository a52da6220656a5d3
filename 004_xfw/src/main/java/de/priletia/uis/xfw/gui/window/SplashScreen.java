/*
 * Builds and shows a borderless startup window at construction. An optional image sits on top, the
 * title in larger type in the middle, and a status line above a progress bar at the bottom.
 * Callers update it with showStatus and setProgressValue and remove it with close.
 */
package de.priletia.uis.xfw.gui.window;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Startbild mit Titel, Statuszeile und Fortschrittsbalken; erscheint bei der Erzeugung.
 */
public class SplashScreen extends JWindow {

    private static final long serialVersionUID = 1L;

    /**
     * A single space rather than empty text, so the label takes a line's height when the window is
     * packed.
     */
    private final JLabel mStatus = new JLabel(" ");

    /**
     * The range 0 to 1000 gives per-mille steps for the float progress.
     */
    private final JProgressBar mProgress = new JProgressBar(0, 1000);

    public SplashScreen(ImageIcon image, String title) {
        JPanel pane = new JPanel(new BorderLayout(0, 5));
        pane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        if (image != null) {
            pane.add(new JLabel(image), BorderLayout.NORTH);
        }
        JLabel titleLabel = new JLabel(title, SwingConstants.CENTER);
        titleLabel.setFont(titleLabel.getFont().deriveFont(16f));
        pane.add(titleLabel, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        south.add(mStatus, BorderLayout.NORTH);
        south.add(mProgress, BorderLayout.SOUTH);
        pane.add(south, BorderLayout.SOUTH);
        setContentPane(pane);
        // stays outside the login dialog's modality (no transient-for juggling when it closes)
        setModalExclusionType(java.awt.Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        pack();
        // With null the window is centred on the screen.
        setLocationRelativeTo(null);
        setVisible(true);
    }

    public void showStatus(String text) {
        mStatus.setText(text);
    }

    /** Fortschritt von 0 bis 1; negativ: unbestimmt. */
    public void setProgressValue(float val) {
        // A negative value switches to indeterminate and leaves the stored value unchanged;
        // otherwise, for example, 0.25 becomes 250 of 1000.
        mProgress.setIndeterminate(val < 0);
        if (val >= 0) {
            mProgress.setValue(Math.round(val * 1000));
        }
    }

    public void close() {
        setVisible(false);
        dispose();
    }
}
