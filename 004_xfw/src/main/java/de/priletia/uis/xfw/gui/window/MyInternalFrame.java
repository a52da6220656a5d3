package de.priletia.uis.xfw.gui.window;

import javax.swing.JInternalFrame;

/**
 * Internes Fenster der Anwendung, das sich ohne Rueckfrage schliessen laesst.
 */
public class MyInternalFrame extends JInternalFrame {

    private static final long serialVersionUID = 1L;

    public MyInternalFrame(String title) {
        super(title, true, true, true, true);
    }

    /** Schliesst das Fenster, ohne Einspruch zuzulassen. */
    public void close() {
        setVisible(false);
        dispose();
    }
}
