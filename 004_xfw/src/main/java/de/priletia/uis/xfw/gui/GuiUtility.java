package de.priletia.uis.xfw.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Fenster- und Thread-Hilfen des GUI (vgl. {@link Functions}).
 */
public class GuiUtility
{
   /** Das Fenster der Komponente (bei einem Popup das seines Aufrufers). */
   public static Window getWindow(Component comp)
   {
      return de.priletia.uis.fw.gui.Functions.getWindow(comp);
   }

   /** Die Komponente oder ihr naechster Vorfahr der Klasse (bei einem Popup ueber seinen Aufrufer); sonst null. */
   public static <T> T getAncestor(Component comp, Class<T> type)
   {
      for (Component c = comp; c != null; c = c instanceof JPopupMenu p ? p.getInvoker() : c.getParent())
      {
         if (type.isInstance(c))
            return type.cast(c);
      }
      return null;
   }

   /** Der JFrame, in dem die Komponente liegt, oder der Besitzer ihres Fensters; sonst null. */
   public static JFrame getFrame(Component comp)
   {
      for (Window w = getWindow(comp); w != null; w = w.getOwner())
      {
         if (w instanceof JFrame f)
            return f;
      }
      return null;
   }

   /** Macht das Fenster (bzw. das interne Fenster) der Komponente sichtbar und holt es nach vorn. */
   public static void openWindow(Component comp)
   {
      JInternalFrame iframe = comp instanceof JInternalFrame f ? f
            : (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, comp);
      if (iframe != null)
      {
         iframe.setVisible(true);
         try
         {
            iframe.setIcon(false);
            iframe.setSelected(true);
         }
         catch (java.beans.PropertyVetoException e)
         {
            // abgelehnt: bleibt wie es ist
         }
         iframe.toFront();
      }
      Window w = getWindow(comp);
      if (w == null)
         return;
      if (w instanceof Frame f && (f.getExtendedState() & Frame.ICONIFIED) != 0)
         f.setExtendedState(f.getExtendedState() & ~Frame.ICONIFIED);
      w.setVisible(true);
      w.toFront();
   }

   /** Fuehrt r im Event-Thread aus und wartet darauf; Laufzeitfehler kommen beim Aufrufer an. */
   public static void invokeAndWait(Runnable r)
   {
      if (SwingUtilities.isEventDispatchThread())
      {
         r.run();
         return;
      }
      try
      {
         SwingUtilities.invokeAndWait(r);
      }
      catch (InvocationTargetException e)
      {
         if (e.getCause() instanceof RuntimeException re)
            throw re;
         if (e.getCause() instanceof Error err)
            throw err;
         throw new IllegalStateException(e.getCause());
      }
      catch (InterruptedException e)
      {
         Thread.currentThread().interrupt();
         throw new IllegalStateException(e);
      }
   }
}
