package de.priletia.uis.fw.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.RootPaneContainer;

/**
 * Hilfsfunktionen zum GUI des Basis-Frameworks.
 */
public class Functions {
    private static String mTitle;

    /** Setzt den Titel der Anwendung (Titel der Meldungen); {@code comp} braucht das Basis-Framework nicht. */
    public static void init(Component comp, String title) {
        mTitle = title;
    }

    public static String getTitle() {
        return mTitle;
    }

    /** Die Quelle des Ereignisses, wenn sie eine Komponente ist. */
    public static Component getComponent(ActionEvent event) {
        Object o = event == null ? null : event.getSource();
        return o instanceof Component c ? c : null;
    }

    /** Das Fenster der Komponente; bei einem Popup das seines Aufrufers. */
    public static Window getWindow(Component comp) {
        for (Component c = comp; c != null; c = c instanceof JPopupMenu p ? p.getInvoker() : c.getParent()) {
            if (c instanceof Window w) {
                return w;
            }
        }
        return null;
    }

    public static void showMessageDialogC(Component comp, Object msg, String title, int msgType) {
        JOptionPane.showMessageDialog(comp, msg, title, msgType);
    }

    /** Sanduhr ueber dem Fenster der Komponente. */
    public static void setWaitCursor(Component comp) {
        setCursor(comp, Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR), true);
    }

    public static void setDefaultCursor(Component comp) {
        setCursor(comp, Cursor.getDefaultCursor(), false);
    }

    public static void mouseWait(Component comp) {
        setWaitCursor(comp);
    }

    public static void mouseDefault(Component comp) {
        setDefaultCursor(comp);
    }

    private static void setCursor(Component comp, Cursor cursor, boolean wait) {
        Window w = getWindow(comp);
        if (w instanceof RootPaneContainer rpc) {
            Component glass = rpc.getGlassPane();
            glass.setCursor(cursor);
            glass.setVisible(wait);
        }
        if (w != null) {
            w.setCursor(cursor);
        }
    }
}
