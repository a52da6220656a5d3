package de.priletia.uis.xfw.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Einige Hilfsfunktionen zum GUI.
 * <p>
 * Nutzt das Base-FW und uebernimmt dessen Techniken.
 *
 * @see de.priletia.uis.fw.gui.Functions
 */
public class Functions
{

   /**
    * Ruft <code>de.priletia.uis.fw.gui.Functions.</code>{@link #init(Component comp, String title)}
    * auf (vgl. auch {@link #mMainComp}, {@link #mTitle})
    */
   public static void init(Component comp, String title)
   {

      // Stored before forwarding. Until init runs, title and main component are null.
      mMainComp = comp;
      mTitle = title;

      de.priletia.uis.fw.gui.Functions.init(comp, title);
   }

   /**
    * Titel des Hauptfensters (vgl. {@link #init}) Dies wird genutzt fuer z.B.
    * {@link Functions#showMessageDialogC(Component,Object,int)}.
    */
   private static String mTitle;

   /**
    * Manche Methoden brauchen eine Komponente um von ihr Parent, Thread,
    * Locale oder sonstig Dinge zu ziehen.
    */
   private static Component mMainComp;

   /**
    * Liefert die Hauptkomponente, welche mit {@link #init} zugewiesen wurde.
    */
   public static Component getMainComponent()
   {
      return mMainComp;
   }

   /**
    * Liefert den Titel der Anwendungssitzung.
    */
   public static String getTitle()
   {
      return mTitle;
   }

   /**
    * Versucht die Komponente aus dem Ereignis zu ermitteln
    *
    * @param pE Ereigniss
    * @return Komponente oder null
    */
   public static Component getComponent(ActionEvent pE)
   {
      Object o = pE == null ? null : pE.getSource();

      // Null for a null event or for a source that is not a Component.
      return o instanceof Component c ? c : null;
   }

   /**
    * Bequeme Variante zur Meldung ohne Titel.
    *
    * @param comp Hauptkomponente
    * @param msg Meldungstext
    *
    * @see javax.swing.JOptionPane
    */
   public static void showMessageDialogC(Component comp, Object msg)
   {
      JOptionPane.showMessageDialog(comp, msg);
   }

   /**
    * Bequeme Variante zur Meldung.
    * <p>
    * Buendelt die Darstellung und traegt vorbelegten Titel ein, vgl.
    * {@link #mTitle}.
    *
    * @param comp Hauptkompontente
    * @param msg Nachricht
    * @param msgType Nachrichtentyp
    *
    * @see #showMessageDialogC(Component, Object, String, int, Icon)
    */
   public static void showMessageDialogC(Component comp, Object msg, int msgType)
   {
      // Uses the title from init; before init the dialog has no title.
      JOptionPane.showMessageDialog(comp, msg, mTitle, msgType);
   }

   /**
    * Bequeme Variante zur Meldung mit angegebenem Titel.
    *
    * @param comp Hauptkomponente
    * @param msg Nachricht
    * @param title Titeltext
    * @param msgType Nachrichtentyp
    *
    * @see #showMessageDialogC(Component, Object, String, int, Icon)
    */
   public static void showMessageDialogC(Component comp, Object msg, String title, int msgType)
   {
      JOptionPane.showMessageDialog(comp, msg, title, msgType);
   }

   /**
    * Bequeme Variante zur Meldung.
    * <p>
    * Buendelt die Darstellung.
    *
    * @param comp Hauptkomponente
    * @param msg Nachricht
    * @param title Titeltext
    * @param msgType Nachrichtentyp
    * @param icon Icon
    */
   public static void showMessageDialogC(Component comp, Object msg, String title, int msgType, Icon icon)
   {
      JOptionPane.showMessageDialog(comp, msg, title, msgType, icon);
   }

   /**
    * In manchen Tools dauert die Bearbeitung. Dazu legt diese Methode fest,
    * dass der Mauszeiger eine sich drehende oder sandrieselnde Zeichengestalt
    * erhaelt.
    *
    * @param   c Komponente
    * @return	Liste der Elemente
    */
   public static List<Component> mouseWait(Component c)
   {
      return setCursor(Cursor.WAIT_CURSOR, c, true);
   }

   /**
    * In manchen Tools dauert die Bearbeitung. Dazu legt diese Methode fest,
    * dass der Mauszeiger wieder die Standardgestalt erhaelt.
    *
    * @param   c Komponente
    * @return Liste der Element
    */
   public static List<Component> mouseDefault(Component c)
   {
      return setCursor(Cursor.DEFAULT_CURSOR, c, false);
   }

   /**
    * In manchen Tools dauert die Bearbeitung. Dazu legt diese Methode fest,
    * dass der Mauszeiger wieder die Standardgestalt erhaelt.
    */
   public static void mouseDefault(List<Component> c)
   {
      setCursor(Cursor.DEFAULT_CURSOR, c, false);
   }

   /**
    * Bestimmt, ob WaitCursor in der Komponente vorliegt.
    */
   public static boolean hasWaitCursor (Component component)
   {
      Cursor cursor = component == null ? null : component.getCursor();
      // A null component or a null cursor counts as no wait cursor.
      return cursor != null && cursor.getType () == Cursor.WAIT_CURSOR;
   }
	
   /**
    * Bestimmt, ob DefaultCursor in der Komponente vorliegt.
    */
   public static boolean hasDefaultCursor (Component component)
   {
      Cursor cursor = component == null ? null : component.getCursor();
      return cursor != null && cursor.getType () == Cursor.DEFAULT_CURSOR;
   }
	
   /**
    * Versehen der Komponente mit dem angebenen Cursor.
    * @param cursor
    *    Standard-Cursor
    * @param component
    *    Komponente
    * @return	Liste der Elemente
    */
   public static List<Component> setCursor(int cursor, Component component)
   {
      // Only the wait cursor makes the frame's glass pane visible.
      return setCursor (cursor, component, cursor == Cursor.WAIT_CURSOR);
   }

   /**
    * Versehen der Komponente mit dem angebenen Cursor.
    * @param cursor
    *    Standard-Cursor
    * @param c Komponente
    * @param isWaitCursor - sind wir im Wartecursor?
    * @return	Liste der Elemente
    */
   public static List<Component> setCursor(int cursor, Component c, boolean isWaitCursor)
   {
      // Walks from c up to the first JFrame and sets the cursor at each step. The list holds the
      // touched components in that order, with the frame last, so mouseDefault(List) can reset
      // exactly these.
      List<Component> result = new ArrayList<Component>();
      Cursor curs = Cursor.getPredefinedCursor(cursor);

      while(c != null)
      {
	 // For a frame, the glass pane gets the cursor too. Showing it while waiting lays it over the
	 // whole content, so the wait cursor also appears over children with their own cursor.
	 if(c instanceof JFrame frame)
	 {
	    Component gp = frame.getGlassPane();
	    gp.setCursor(curs);
	    gp.setVisible (isWaitCursor);
	    frame.setCursor(curs);
	    result.add(frame);
	    // The walk ends at the frame; without a JFrame ancestor it runs up to the top-level
	    // container.
	    break;
	 }
	 else
	 {
	    c.setCursor(curs);
	    result.add(c);
	 }

	 // A popup's parent is not the component it was opened from, so the walk continues at its
	 // invoker.
	 if(c instanceof JPopupMenu)
	    c = ((JPopupMenu) c).getInvoker();
	 else
	    c = c.getParent();
      }

      return result;
   }

   /**
    * Versehen der Komponente mit dem angebenen Cursor.
    * @param cursor
    *    Standard-Cursor
    * @param c
    * 	Liste der Elemente
    * @param isWaitCursor - sind wir im Wartecursor?
    */
   public static void setCursor(int cursor, List<Component> c, boolean isWaitCursor)
   {
      Cursor	curs	   = Cursor.getPredefinedCursor(cursor);

      for(Component element : c)
      {
	 // Frames get the same glass pane handling as in the walk above, so a list returned by
	 // mouseWait can undo the wait cursor.
	 if(element instanceof JFrame frame)
	 {
	    Component gp = frame.getGlassPane();
	    gp.setCursor(curs);
	    gp.setVisible(isWaitCursor);
	 }

	 element.setCursor(curs);
      }
   }

   /**
    * Liefert den Frame der betreffenden Komponente.
    * <p>
    * Das ist die Wrapper-Methode fuer {@link GuiUtility#getFrame(Component)}.
    */
   public static JFrame getFrame(Component comp)
   {
      return GuiUtility.getFrame(comp);
   }

   /**
    * Liefer das Fenster der betreffenden Komponente.
    * <p>
    * Wrapper von {@link GuiUtility#getWindow(Component)}
    */
   public static Window getWindow(Component comp)
   {
      return GuiUtility.getWindow(comp);
   }

   /**
    * Liefer das Fenster der Ereignisquelle des Ereignisses fuer das Dialogfenster.
    * <p>
    * Damit ist klar, was man meint, wenn man an einem Knoepfchen klickt. Kurz: Das Fenster des
    * Knoepfchens ist gemeint.
    */
   public static Window getWindow(ActionEvent pE)
   {
      return getWindow(getComponent(pE));
   }

   /**
    * Oeffnet das Fenster der Komponente.
    */
   public static void openWindow(Component comp)
   {
      GuiUtility.openWindow(comp);
   }
}
