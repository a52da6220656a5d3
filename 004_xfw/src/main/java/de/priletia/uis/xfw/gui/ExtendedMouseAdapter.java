package de.priletia.uis.xfw.gui;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.util.ThrowingConsumer;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * Cover fuer einen Mouse-Adapter mit Handling des PopUpmenüs.
 *
 * Das PoPUp-Menü steht in {@link #mMenu}, die aktuelle Default-Action in
 * {@link #mDefaultAction}.
 *
 * @see JPopupMenu
 * @see Action
 */
public class ExtendedMouseAdapter extends MouseAdapter
{

   /**
    * Dass für den Element gültige PopUp-Menü
    */
   private JPopupMenu mMenu;

   /**
    * Die Action für das Default-Verhalten. Wird bei Doppelklick ausgeführt
    */
   private Action mDefaultAction;

   /**
    * Ein ggf. für Doppelklick auszuführender Handler
    */
   private ThrowingConsumer<MouseEvent, ?> mDoubleClickHandler;

   /**
    * Leerer Konstruktor.
    */
   public ExtendedMouseAdapter()
   {
   }

   /**
    * Konstruktur mit gegebenem PopUp-Menü
    *
    * @param pMenu PopUp-Menü
    */
   public ExtendedMouseAdapter(JPopupMenu pMenu)
   {
      this.mMenu = pMenu;
   }

   /**
    * Konstruktur mit gegebenem Popup-Menü und Default-Action.
    *
    * @param pMenu    Popup-Menü
    * @param pDefaultEreignis Default-ActionOperation
    */
   public ExtendedMouseAdapter(JPopupMenu pMenu, Action pDefaultEreignis)
   {
      this.mMenu = pMenu;
      this.mDefaultAction = pDefaultEreignis;
   }
	
   /**
    * Returns this so the call can be chained right after the constructor.
    */
   public final ExtendedMouseAdapter setDoubleClickHandler (ThrowingConsumer<MouseEvent, ?> handler)
   {
      mDoubleClickHandler = handler;
      return this;
   }
   
   /**
    * Liefert das Popup-Menü
    *
    * @return Popup-Menü
    */
   public JPopupMenu getMenu()
   {
      return this.mMenu;
   }

   /**
    * Merkt das Popup-Menü.
    *
    * @param pMenu Popup-Menü
    */
   public void setMenu(JPopupMenu pMenu)
   {
      this.mMenu = pMenu;
   }

   /**
    * Liefert die Default-Operation
    *
    * @return Default-Operation
    */
   public Action getAction()
   {
      return this.mDefaultAction;
   }

   /**
    * Merkt die Default-Operation.
    *
    * @param pOperation Default-Operation
    */
   public void setAction(Action pOperation)
   {
      this.mDefaultAction = pOperation;
   }

   // ---------------------------------------------
   // Operationen des Adapters

   /**
    * Doppelklick führt den Doppelklick-Handler und die Default-Operation aus;
    * wird direkt via {@link #mouseClicked} aufgerufen.
    * Kann auch von außen verwendet werden für zusätzliche abgeleitete Behandlung von 
    * Doppelklicks.
    * 
    * @param pE Mausereignis
    *
    * @see #mouseClicked
    */
   protected void mouseDoubleClicked(MouseEvent pE)
   {
      // The handler runs before the default action. If it throws, the action is skipped and the
      // error is shown in the window of the clicked component.
      try
      {
	 if (mDoubleClickHandler != null)
	    mDoubleClickHandler.execute (pE);
	 
	 Action act = getAction();
	 // The action gets the clicked component as source, ACTION_FIRST as id and no command string.
	 if (act != null)
	    act.actionPerformed(new ActionEvent(pE.getComponent(), ActionEvent.ACTION_FIRST, null));
      }
      catch (Throwable pExc)
      {
	 //Darstellung der Fehlerbehandlungsroutine
	 ErrorHandler.handle(pExc, Functions.getWindow (pE.getComponent()));
      }
   }

   /**
    * Mausklick <p>
    *
    * Doppelklicks werden an {@link #mouseDoubleClicked} weitergereicht.
    *
    * @param pE Mausereignis
    *
    * @see MouseAdapter#mouseClicked
    */
   @Override
   public void mouseClicked(MouseEvent pE)
   {
      // The count must be exactly 2, so a third click arrives with count 3 and is not handled
      // again. The first click of a pair still arrives earlier with count 1 and is ignored.
      if(pE.getClickCount() == 2)
      {
	 mouseDoubleClicked(pE);
      }
   }

   /**
    * Anzeige des ContextMenus <p>
    *
    * wird mit Hilfe von {@link MouseEvent#isPopupTrigger()}
    * erkannt und an {@link #contextMenuShow} weitergereicht.
    *
    * @param pE Mausereignis
    *
    * @see MouseAdapter#mousePressed
    */
   @Override
   public void mousePressed(MouseEvent pE)
   {
      // Some platforms report the popup trigger on press and others on release, so both handlers
      // check it.
      if(pE.isPopupTrigger())
      {
	 contextMenuShow(pE);
      }
   }

   /**
    * Anzeige des Context Menu<p>
    *
    * wird mit Hilfe von {@link MouseEvent#isPopupTrigger()}
    * erkannt und an {@link #contextMenuShow} weitergereicht.
    *
    * @param pE Mausereignis
    *
    * @see MouseAdapter#mouseReleased
    */
   @Override
   public void mouseReleased(MouseEvent pE)
   {
      if(pE.isPopupTrigger())
      {
	 contextMenuShow(pE);
      }
   }

   /**
    * Zeigt das PopUp-Menü an der Mausposition an, sofern es Einträge hat.
    *
    * @param pE Mausereignis
    */
   protected void contextMenuShow(MouseEvent pE)
   {
      JPopupMenu lMenu = getMenu();
      // A menu without entries is not shown, so an empty menu can stay installed.
      if(lMenu != null && lMenu.getComponentCount() > 0)
      {
	 lMenu.show(pE.getComponent(), pE.getX(), pE.getY());
      }
   }

}
