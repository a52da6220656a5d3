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
public abstract class AbstractBdoWaehlenAction extends StandardAction {
  
  
  private static final long serialVersionUID = -6802872342167014633L;
  
  
  private static final ImageIcon icon = new ImageIcon(AppMainBarCreator.getInstance().getImageIcon("explore").getImage());
  

  /**
   * Konstruktor.
   */
  public AbstractBdoWaehlenAction() {
    // The text label is used only when there is no icon.
    this(icon == null ? "W\u00e4hlen" : null, icon);
  }
  
  
  /**
   * Konstruktor.
   * @param aName Name
   */
  public AbstractBdoWaehlenAction(String aName) {
    this(aName, icon);
  }
  
  
  /**
   * Konstruktor.
   * @param aName Name
   * @param aIcon Icon
   */
  public AbstractBdoWaehlenAction(String aName, Icon aIcon) {
    super(aName, aIcon);
    
    // "ShortDescription" is the Swing Action key for the tooltip text.
    this.putValue("ShortDescription", "Objekt \u00fcber Objekt-Browser ausw\u00e4hlen");
  }

  
  @Override
  protected void body(ActionEvent anEvent) throws FWException {
    JDesktopPane desktop = InternalFrameManager.getInstance().getDesktop();
    Window browserFrame = Functions.getFrame(desktop);
    // The dialog is built before the caller is hidden. Its constructor records the selected
    // internal frame and shows the object browser.
    BDOAuswahlDialog d = new BDOAuswahlDialog(browserFrame);

    Component c = getComponentToHide();
    if (c != null) {
      makeVisible(c, false);
    }
    d.setVisible(true);
  }
  
  
  /**
   * Liefert das ausgew\u00e4hlte Objekt.
   * Diese Methode wird von der Implementier-Klasse \u00fcberschrieben, da die
   * Ermittlung des ausgew\u00e4hlten Objektes davon abh\u00e4ngt, wie es in der Fachklasse
   * gespeichert wird.
   * 
   * @return Das ausgew\u00e4hlte BDO oder <tt>null</tt>, wenn keines ausgew\u00e4hlt ist.
   */
  abstract public Benutzerobjekt getBDO ();
  
  /**
   * Liefert die Klasse, die das zu w\u00e4hlende Objekt h\u00e4tte.
   * @return Klasse
   */
  abstract public Class<?> getBDOClass ();
  
  
  /**
   * Setzt das ausgew\u00e4hlte Objekt in der Fachklasse.
   * Diese Methode wird von der Implementier-Klasse \u00fcberschrieben, da die
   * Ermittlung des ausgew\u00e4hlten Objektes davon abh\u00e4ngt, wie es in der Fachklasse
   * gespeichert wird.
   *
   * @param aBDO  das ausgew\u00e4hlte Objekt, kann <tt>null</tt> sein
   * @param aViewController   der {@link GeschaeftsobjektViewController} des BDO (Editor), dessen Button diese 
   *                          Action zugeordnet ist, oder <tt>null</tt>, wenn es keinen ViewController zum BDO gibt
   */
  abstract public void setBDO (final Benutzerobjekt aBDO, GeschaeftsobjektViewController<?> aViewController);
  
  
  /**
   * Liefert die Komponente, die w\u00e4hrend der Auswahl unsichtbar gemacht wird,
   * also diejenige, von der aus der Auswahl-Dialog aufgerufen wird.
   * Diese Komponente wird bei der Auswahl des Objektes unter Umst\u00e4nden wieder sichtbar gemacht.
   * 
   * @return  die Komponente, oder <tt>null</tt>, wenn die Komponente nicht versteckt werden soll
   */
  abstract protected Component getComponentToHide ();
  
  
  /**
   * Wird aufgerufen, wenn in einem nichtmodalen Dialog das Objekt ausgew\u00e4hlt wurde.
   * @param aBDO das ausgew\u00e4hlte Objekt, kann <tt>null</tt> sein
   * @param aViewController  der ViewController des BDO, dessen Button diese Action zugeordnet ist, 
   *                         oder <tt>null</tt>, wenn es keinen ViewController zum BDO gibt
   */
  private void selected (final Benutzerobjekt aBDO, final GeschaeftsobjektViewController<?> aViewController) {
    // Hidden windows are restored before setBDO, so the implementation updates a component that is
    // already visible again.
    Component c = getComponentToHide();
    if (c != null) {
      makeVisible(c, true);
    }
    setBDO(aBDO, aViewController);
  }
  
  
  /**
   * Macht die \u00fcbergebene Komponente bzw. alle Container bis zum Objekt-Browser sichtbar
   * oder unsichtbar.
   *  
   * @param aComponent Die Komponente, die sichtbar oder unsichtbar gemacht wird.
   * @param aMode Wenn <tt>true</tt>, wird die Komponente sichtbar gemacht, wenn <tt>false</tt> unsichtbar.
   */
  private void makeVisible (Component aComponent, boolean aMode) {
    Window frame = Functions.getWindow(aComponent);
    JDesktopPane desktop = InternalFrameManager.getInstance().getDesktop();
    Window browserFrame = Functions.getFrame(desktop);
    
    // Only Window instances below the browser's frame are toggled, so the window hosting the
    // desktop is never hidden. A null window toggles nothing.
    for (Component c = frame; (c != null) && ! c.equals(browserFrame); c=c.getParent()) {
      if (c instanceof Window) {
        c.setVisible(aMode);
      }
    }
    
    // Only when showing again is the restored window raised to the front.
    if (aMode && (frame != null)) {
      frame.toFront();
    }
  }
  

  /**
   * BDOAuswahlDialog. Dieser Dialog wird nicht innerhalb des Hauptfensters
   * angezeigt, sondern direkt auf dem Desktop.
   */
  private class BDOAuswahlDialog extends DefaultDialog {
    
    private static final long serialVersionUID = 4947251659041981701L;
    
    private static final String okLabel = "\u00dcbernehmen";
    
    
    private final String mTypeName;
    
    private final JInternalFrame mCurrentInternalFrame;
    
    
    /**
     * Konstruktor.
     * @param anOwner Owner-Window des Dialogs.
     */
    public BDOAuswahlDialog(final Window anOwner) {
      // The title is set below from the registered type name.
      super(anOwner, "", false, (byte)3, true);
      
      Class<?> bdoClass = getBDOClass();
      mTypeName = BenutzerobjektVerwalter.getInstance().getNameFor(bdoClass);
      setTitle(mTypeName + " ausw\u00e4hlen");
      
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      
      String abbrechenLabel = getCancelButton().getText();
      
      panel.add(new JLabel("Bitte w\u00e4hlen Sie \u00fcber den Objekt-Browser ein Objekt vom Typ " + mTypeName));
      panel.add(new JLabel("aus oder erstellen Sie ein neues Objekt."));
      panel.add(new JLabel("Dr\u00fccken Sie dann " + okLabel + ", um das ausgew\u00e4hlte Objekt zu \u00fcbernehmen."));
      panel.add(new JLabel("Dr\u00fccken Sie " + abbrechenLabel+ ", um die Auswahl abzubrechen."));
      
      getOkButton().setText(okLabel);
      setContent(panel);
      // Packing here fixes the size that locate() reads through getBounds().
      pack();
      
      mCurrentInternalFrame = InternalFrameManager.getInstance().getSelectedFrame();
      // Called after capturing the selected frame, so ok and cancel return to the frame that was
      // active before.
      InternalFrameManager.getInstance().showBdoBrowser();
      
      Benutzerobjekt bdo = getBDO();
      
      BdoBrowser browser = InternalFrameManager.getInstance().getBdoBrowser();
      // An existing object is preselected. Otherwise the browser is switched to the expected class
      // with nothing selected.
      if (bdo != null) {
        browser.setSelectedBenutzerobjekt(null, bdo);
      } else {
        browser.setSelectedBenutzerobjektClass(bdoClass);
        browser.clearSelection();
      }
      
      // Runs after showBdoBrowser(), because locate() reads the browser frame's screen position.
      locate();
      setVisible(true);
    }
    
    
    @Override
    public void okClicked() {
      Benutzerobjekt bdo = BdoActionExecuter.getInstance().getCurrentBDO();
      
      // Rejects an empty selection and objects of another type. The dialog stays open so the user
      // can correct it.
      if (bdo == null || ! getBDOClass().isAssignableFrom(bdo.getClass())) {
        Functions.showMessageDialogC(this, "Bitte w\u00e4hlen Sie ein Objekt vom Typ " + mTypeName + " aus\noder brechen Sie die Auswahl ab.", 2);
        return;
      }
      GeschaeftsobjektViewController<?> vc = BdoActionExecuter.getInstance().getCurrentBDOViewController();
      
      // The dialog is closed and the previous frame restored before setBDO is called.
      setVisible(false);
      dispose();
      InternalFrameManager.getInstance().show(mCurrentInternalFrame);
      selected(bdo, vc);
    }
    
    
    @Override
    public void cancelClicked() {
      setVisible(false);
      dispose();
      InternalFrameManager.getInstance().show(mCurrentInternalFrame);
      // Cancel reports null for both the object and the controller, so setBDO must accept null.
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
        screenBounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
      }
      Rectangle r = getBounds();
      JInternalFrame f = InternalFrameManager.getInstance().getBdoBrowserFrame();
      Point p = f.getLocationOnScreen();
      // The dialog is placed 200 px right of and just below the browser frame, then pulled back to
      // keep a 50 px margin from the right and bottom edges. The left and top clamps are applied
      // last.
      int x = p.x + 200;
      int y = p.y + f.getHeight();
      
      int inset = 50;
      if (y + r.height + inset > screenBounds.y + screenBounds.height) {
        y = screenBounds.y + screenBounds.height - r.height - inset;
      }
      if (x + r.width + inset > screenBounds.x + screenBounds.width) {
        x = screenBounds.x + screenBounds.width - r.width - inset;
      }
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
