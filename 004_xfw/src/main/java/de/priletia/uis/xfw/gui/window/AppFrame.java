/*
 * Base frame that gives its subclasses a common setup: every constructor passes its arguments to
 * JFrame and then runs init, which sets the shared icon, routes the close button to doExit, puts a
 * padded BorderLayout panel into the content pane and adds a developer action when enabled.
 * wrapDialog turns a JDialog into a frame. WrappedDialog's constructor runs init through super
 * before wrap, so the dialog's content pane then replaces the one init built. The dialog's title
 * and bounds are copied over, and its close handler and editor role are kept. setVisible and
 * windowClosed make paired calls on the AktivitaetenVerwalter singleton for modal exclusion.
 */
package de.priletia.uis.xfw.gui.window;

import de.priletia.uis.fw.gui.DeveloperAction;
import de.priletia.uis.fw.gui.DialogButtonEventListener;
import de.priletia.uis.xfw.app.AppMainBarCreator;
import de.priletia.uis.xfw.gui.aktivitaet.AktivitaetenVerwalter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Abstract frame base.
 * 
 */
public abstract class AppFrame extends JFrame {
	private static final long serialVersionUID = -1260033491148632389L;

	private static final ImageIcon ICON;

    static {
    	// Loaded once when the class initialises and shared by all frames; getDefaultIconImage
    	// copes with a null result.
    	ICON = AppMainBarCreator.getInstance().getImageIcon("sub");
    }
    
    /** Wrap a dialog, to convert it into a frame. */
    public static class WrappedDialog extends AppFrame {
        private static final long serialVersionUID = 2663078491571130192L;

        public WrappedDialog(JDialog dialog) {
            // super runs init first, so wrap works on a fully initialised frame.
            super(dialog.getGraphicsConfiguration());
            wrap(dialog);
        }
    }

    /** Wrap a dialog, to convert it into a frame. */
    public static AppFrame wrapDialog(JDialog dialog) {
        return new WrappedDialog(dialog);
    }

    public static Image getDefaultIconImage() {
    	return ICON == null ? null : ICON.getImage();
    }


    public AppFrame() {
        init();
    }

    public AppFrame(GraphicsConfiguration gc) {
        super(gc);
        init();
    }

    public AppFrame(String title) {
        super(title);
        init();
    }

    public AppFrame(String title, GraphicsConfiguration gc) {
        super(title, gc);
        init();
    }

    protected void init() {
        final Image iconImage = getDefaultIconImage();
        setIconImage(iconImage);

        // The window system must not hide the frame on its own; doExit decides whether the frame
        // closes.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                doExit();
            }

            @Override
            public void windowClosed(WindowEvent e) {
                // windowClosed only fires after dispose, so this undoes the modal exclusion check
                // made when the frame was first shown.
                AktivitaetenVerwalter.getInstance().resetModalExclusionType(AppFrame.this);
            }
        });

        myContentPane = new JPanel();
        // Gives content added through setContent a 7-pixel margin on every side.
        myContentPane.setBorder(BorderFactory.createEmptyBorder(7,7,7,7));
        myContentPane.setLayout(new BorderLayout());
        
        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        c.add(myContentPane, BorderLayout.CENTER);
        
        if (DeveloperAction.isEnabled()) {
            new DeveloperAction(this::getDeveloperInfo).addTo(c);
        }
    }

    public void setContent(JComponent component) {
        myContentPane.add(component, BorderLayout.CENTER);
    }

    
    protected String getDeveloperInfo() {
    	return getClass().getName();
    }

    
    @Override
    public void setVisible(boolean visible) {
        // Only the hidden-to-visible transition triggers the check, so repeated setVisible(true)
        // calls do not repeat it.
        if (visible && !isVisible()) {
            AktivitaetenVerwalter.getInstance().checkSetModalExclusionType(this);
        }
        super.setVisible(visible);
    }

    protected void wrap(JDialog dialog) {
        setTitle(dialog.getTitle());
        setContentPane(dialog.getContentPane());
        setBounds(dialog.getBounds());
        // The dialog is hidden and disposed only after its content pane has moved to this frame.
        dialog.setVisible(false);
        dialog.dispose();
        if (dialog instanceof DialogButtonEventListener d) {
            mDialogButtonEventListener = d;
        }
        
        if (dialog instanceof AppEditor d) {
            setAppEditor(d);
        }
    }

    public void doExit() {
        if (mDialogButtonEventListener != null) {
            // A wrapped dialog's own close handling takes over, and this frame is then neither
            // hidden nor disposed here.
            mDialogButtonEventListener.closeClicked();
        } else {
            setVisible(false);
            dispose();
        }
    }

    public void setAppEditor(AppEditor editor) {
        mEditor = editor;
    }

    public AppEditor getAppEditor() {
        return mEditor;
    }


    private DialogButtonEventListener mDialogButtonEventListener;
    private AppEditor mEditor;
    private JPanel myContentPane;
}
