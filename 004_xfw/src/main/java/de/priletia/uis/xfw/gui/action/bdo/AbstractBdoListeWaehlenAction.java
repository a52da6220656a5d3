package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.xfw.app.AppMainBarCreator;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektViewController;
import de.priletia.uis.xfw.gui.go.bdo.BdoBrowser;
import de.priletia.uis.xfw.gui.window.InternalFrameManager;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Abstrakte Action-Implementation f\u00fcr die Auswahl von {@link Benutzerobjekt}
 * \u00fcber den Objekt-Browser.
 */
public abstract class AbstractBdoListeWaehlenAction extends StandardAction {
  
  private static final long serialVersionUID = -1852088527537597392L;
  
  private static final ImageIcon icon = new ImageIcon(AppMainBarCreator.getInstance().getImageIcon("explore").getImage());
  

  /**
   * Konstruktor.
   */
  public AbstractBdoListeWaehlenAction() {
    this(icon == null ? "W\u00e4hlen" : null, icon);
  }
  
  
  /**
   * Konstruktor.
   * @param aName Name
   */
  public AbstractBdoListeWaehlenAction(String aName) {
    this(aName, icon);
  }
  
  
  /**
   * Konstruktor.
   * @param aName Name
   * @param aIcon Icon
   */
  public AbstractBdoListeWaehlenAction(String aName, Icon aIcon) {
    super(aName, aIcon);
    
    // "ShortDescription" is the Swing Action key for the tooltip text.
    this.putValue("ShortDescription", "Objekte \u00fcber Objekt-Browser ausw\u00e4hlen");
  }
  

  @Override
  protected void body(ActionEvent anEvent) throws FWException {
    // The dialog's owner is the top-level window holding the desktop, so it stays usable while the
    // calling window is hidden.
    JDesktopPane desktop = InternalFrameManager.getInstance().getDesktop();
    Window browserFrame = Functions.getFrame(desktop);
    // The dialog is built first because its constructor records the selected internal frame and
    // brings the object browser forward; only then is the caller hidden.
    BDOAuswahlDialog d = new BDOAuswahlDialog(browserFrame);
    
    Component c = getComponentToHide();
    if (c != null) {
      makeVisible(c, false);
    }
    d.setVisible(true);
  }
  
  
  /**
   * Liefert die ausgew\u00e4hlten Objekte.
   * Diese Methode wird von der Implementier-Klasse \u00fcberschrieben, da die
   * Ermittlung der ausgew\u00e4hlten Objekte davon abh\u00e4ngt, wie sie in der Fachklasse
   * gespeichert werden.
   * 
   * @return Die ausgew\u00e4hlten BDOs, leer, wenn keines ausgew\u00e4hlt ist.
   */
  abstract public List<? extends Benutzerobjekt> getBDOs ();
  
  /**
   * Liefert die Klasse, die jedes der zu w\u00e4hlenden Objekte h\u00e4tte.
   * @return Klasse
   */
  abstract public Class<?> getBDOClass ();
  
  /**
   * Setzt die ausgew\u00e4hlten Objekte in der Fachklasse.
   * Diese Methode wird von der Implementier-Klasse \u00fcberschrieben, da die
   * Ermittlung der ausgew\u00e4hlten Objekte davon abh\u00e4ngt, wie sie in der Fachklasse
   * gespeichert werden.
   *
   * @param aBDOList  die ausgew\u00e4hlten Objekte, kann <tt>null</tt> sein
   * @param aViewController   der ViewController des BDO (Editor), dessen Button diese 
   *                          Action zugeordnet ist, oder <tt>null</tt>, wenn es keinen 
   *                          ViewController zum BDO gibt
   */
  abstract public void setBDOs (final List<Benutzerobjekt> aBDOList, GeschaeftsobjektViewController<?> aViewController);
  
  
  /**
   * Liefert die Komponente, die w\u00e4hrend der Auswahl unsichtbar gemacht wird,
   * also diejenige, von der aus der Auswahl-Dialog aufgerufen wird.
   * Diese Komponente wird bei der Auswahl des Objektes unter Umst\u00e4nden wieder sichtbar gemacht.
   * 
   * @return  die Komponente, oder <tt>null</tt>, wenn die Komponente nicht versteckt werden soll
   */
  abstract protected Component getComponentToHide ();
  
  
  /**
   * Wird aufgerufen, wenn in einem nichtmodalen Dialog die Objekte ausgew\u00e4hlt wurden.
   * @param aBDOList die ausgew\u00e4hlten Objekte, kann <tt>null</tt> sein
   * @param aViewController  der ViewController des BDO, dessen Button diese Action zugeordnet ist, 
   *                         oder <tt>null</tt>, wenn es keinen ViewController zum BDO gibt
   */
  private void selected (final List<Benutzerobjekt> aBDOList, final GeschaeftsobjektViewController<?> aViewController) {
    // Hidden windows are restored before setBDOs, so the implementation updates a component that
    // is already visible again.
    Component c = getComponentToHide();
    if (c != null) {
      makeVisible(c, true);
    }
    setBDOs(aBDOList, aViewController);
  }
  
  
  /**
   * Macht die \u00fcbergebene Komponente bzw. alle Container bis zum Objekt-Browser sichtbar
   * oder unsichtbar.
   *  
   * @param aComponent Die Komponente, die sichtbar oder unsichtbar gemacht wird.
   * @param aMode Wenn <tt>true</tt>, wird die Komponente sichtbar gemacht, wenn <tt>false</tt> unsichtbar.
   */
  private void makeVisible (Component aComponent, boolean aMode) {
    // Only Window instances between the component's window and the browser's frame are toggled.
    // The walk stops at the browser's frame, so the window hosting the desktop is never hidden. A
    // null window toggles nothing.
    Window frame = Functions.getWindow(aComponent);
    JDesktopPane desktop = InternalFrameManager.getInstance().getDesktop();
    Window browserFrame = Functions.getFrame(desktop);
  
    for (Component c = frame; (c != null) && ! c.equals(browserFrame); c=c.getParent()) { 
      if (c instanceof Window) {
        c.setVisible(aMode);
      }
    }
    // Only when showing again is the restored window raised above the browser.
    if (aMode && (frame != null)) {
      frame.toFront();
    }
  }
  
  

  /**
   * BDOAuswahlDialog. Dieser Dialog wird nicht innerhalb des Hauptfensters
   * angezeigt, sondern direkt auf dem Desktop.
   */
  private class BDOAuswahlDialog extends DefaultDialog {

    private static final long serialVersionUID = -7494158641129286809L;

    private static final String okLabel = "\u00dcbernehmen";

    
    private final String mTypeName;
    
    
    private final JInternalFrame mCurrentInternalFrame;
    
    
    /**
     * Konstruktor.
     * @param anOwner Owner-Window des Dialogs.
     */
    public BDOAuswahlDialog(final Window anOwner) {
      // The title starts empty and is set below, once the type name is known.
      super(anOwner, "", false, (byte)3, true);
      Class<?> bdoClass = getBDOClass();
      String className = bdoClass == null ?  null : BenutzerobjektVerwalter.getInstance().getNameFor(bdoClass);
      // Falls back to the generic label when there is no class, or when its registered name is
      // null or empty.
      mTypeName = className != null && ! className.isEmpty() ?  className : "Benutzerobjekte";
      setTitle(mTypeName + " ausw\u00e4hlen");
      
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      String abbrechenLabel = getCancelButton().getText();
      
      if (bdoClass == null) {
        panel.add(new JLabel("Bitte w\u00e4hlen Sie \u00fcber den Objekt-Browser Benutzerobjekte"));
      } else {
        panel.add(new JLabel("Bitte w\u00e4hlen Sie \u00fcber den Objekt-Browser Objekte vom Typ " + mTypeName));
      }
      panel.add(new JLabel("aus oder erstellen Sie neue Objekte."));
      panel.add(new JLabel("Dr\u00fccken Sie dann " + okLabel + ", um die ausgew\u00e4hlten Objekte zu \u00fcbernehmen."));
      panel.add(new JLabel("Dr\u00fccken Sie " + abbrechenLabel+ ", um die Auswahl abzubrechen."));
      
      getOkButton().setText(okLabel);
      setContent(panel);
      // Packing here fixes the size that locate() reads through getBounds().
      pack();
          
      // Objekt-Browser holen:
      mCurrentInternalFrame = InternalFrameManager.getInstance().getSelectedFrame();
      // The selected frame is captured before this call brings the browser forward, so ok and
      // cancel return to the frame that was active before.
      InternalFrameManager.getInstance().showBdoBrowser();
      
      List<? extends Benutzerobjekt> bdos = getBDOs();
      BdoBrowser browser = InternalFrameManager.getInstance().getBdoBrowser();
      // getBDOs() must not return null; an empty list means nothing is preselected. An existing
      // selection wins over filtering by class.
      if (! bdos.isEmpty()) {
        browser.setSelectedBenutzerobjekte(null, bdos, false);
      } else if (bdoClass != null) {
        browser.setSelectedBenutzerobjektClass(bdoClass);
        browser.clearSelection();
      } else {
        browser.clearSelection();
      }
      // Runs after showBdoBrowser(), because getLocationOnScreen() in locate() needs the browser
      // frame on screen.
      locate();
      setVisible(true);
    }
    
    
    @Override
    public void okClicked() {
      List<Benutzerobjekt> bdos = BdoActionExecuter.getInstance().getCurrentBDOs();
      Class<?> bdoClass = getBDOClass();
      // An empty selection is always rejected. With no class, any non-empty selection is accepted.
      boolean success = ! bdos.isEmpty();
      
      if (bdoClass != null && success) {
        for (Object element: bdos) {
          // One object of the wrong type rejects the whole selection.
          if (! bdoClass.isAssignableFrom(element.getClass())) {
            success = false;
          }
        }
      }
      if (! success) {
        if(bdoClass == null) {
        Functions.showMessageDialogC(this, "Bitte w\u00e4hlen Sie geeignete Benutzerobjekte aus\noder brechen Sie die Auswahl ab.", 2);
        } else {
          Functions.showMessageDialogC(this, "Bitte w\u00e4hlen Sie geeignete Objekte vom Typ " + mTypeName + " aus\noder brechen Sie die Auswahl ab.", 2);
        }
        // The dialog stays open so the user can correct the selection.
        return;
      }
      GeschaeftsobjektViewController<?> vc = BdoActionExecuter.getInstance().getCurrentBDOViewController();
      // Closing and restoring the previous frame happen before setBDOs is called.
      setVisible(false);
      dispose();
      InternalFrameManager.getInstance().show(mCurrentInternalFrame);
      selected(bdos, vc);
    }
    
    

    @Override
    public void cancelClicked() {
      setVisible(false);
      dispose();
      InternalFrameManager.getInstance().show(mCurrentInternalFrame);
      // Cancel reports a null list and a null controller, so setBDOs must accept both.
      selected(null, null);
    }
    
    
    /**
     * Positioniert den Auswahl-Dialog innerhalb des Screen-Bounds.
     */
    private void locate () {
      GraphicsConfiguration gc = getGraphicsConfiguration();
      Rectangle screenBounds;
      
      if (gc != null) {
        screenBounds = gc.getBounds();
      } else {
        // Without a graphics configuration, the default screen size anchored at 0,0 is used.
        screenBounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
      }
      Rectangle r = getBounds();
      JInternalFrame f = InternalFrameManager.getInstance().getBdoBrowserFrame();
      Point p = f.getLocationOnScreen();
      // The dialog is placed 200 px right of the browser's left edge, just below its bottom.
      // Screen 0,0,1920x1080, dialog 500x200, browser at (100,300) with height 700: y = 1000;
      // 1000+200+50 > 1080, so y = 830; x = 300 stays.
      int x = p.x + 200;
      int y = p.y + f.getHeight();
      
      int inset = 50;
      if (y + r.height + inset > screenBounds.y + screenBounds.height) {
        y = screenBounds.y + screenBounds.height - r.height - inset;
      }
      if (x + r.width + inset > screenBounds.x + screenBounds.width) {
        x = screenBounds.x + screenBounds.width - r.width - inset;
      }
      // These clamps come last, so for a dialog larger than the screen the top-left corner stays
      // visible.
      if (x < screenBounds.x) {
        x = screenBounds.x;
      }
      if (y < screenBounds.y) {
        y = screenBounds.y;
      }
      setLocation(x, y);
    }
    
  }
  
}
