package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.go.bdo.BDOEncDec;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.gui.go.bdo.BdoExportDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

/**
 * Action zum Exportieren eines Benutzerobjektes in eine Datei.
 */
public class BdoExportAction extends StandardAction {

  
  private static final long serialVersionUID = 8015084096767055896L;

  /**
   * Konstruktor.
   */
  public BdoExportAction() {
    super("BdoExportAction");
  }
  
  
  @Override
  protected void body(ActionEvent anEvent) throws FWException {
    Component comp = Functions.getComponent(anEvent);
    BDOEncDec encDec = BenutzerobjektVerwalter.getInstance().createEncDec();
    
    // Without an encoder, export is refused with a message before any dialog is built.
    if (encDec == null) {
      Functions.showMessageDialogC(Functions.getWindow(comp), "Der Export von Benutzerobjekten wird nicht unterst\u00fctzt.", 2);
      return;
    }
    
    List<Benutzerobjekt> selected = getBDOs(comp);
    
    // The anonymous subclass routes the dialog's file-name hook to this action, so overriding
    // constructExportFileName here also affects the dialog.
    BdoExportDialog dialog = new BdoExportDialog(Functions.getFrame(comp)) {
      
      private static final long serialVersionUID = -9109817109079067191L;

      @Override
      protected File constructExportFileName(File selectedFile) {
        return BdoExportAction.this.constructExportFileName(selectedFile);
      }
    };
    dialog.setEncDec(encDec);
    
    List<Benutzerobjekt> supported = dialog.filterSupported(selected, comp);
    // Stops only when filtering removed every object from a non-empty selection. An empty
    // selection still opens the dialog with an empty list.
    if (supported.isEmpty() && ! selected.isEmpty()) {
      return;
    }
    dialog.initBDOList(supported);
    dialog.setVisible(true);
  }

  
  /**
   * Liefert die zu exportierenden Objekte.
   * Standardm\u00e4\u00dfig die aktuellen Objekte des {@link BdoActionExecuter}.
   * 
   * @param aSource Die ausl\u00f6sende Komponente.
   * @return Die zu exportierenden Objekte.
   */
  public List<Benutzerobjekt> getBDOs (Component aSource) {
    // Subclasses may override this to export objects other than the executer's current ones.
    return BdoActionExecuter.getInstance().getCurrentBDOs(aSource);
  }
  
  
  /**
   * Hook, wo der Dateiname der Exportdatei evtl. modifiziert werden kann.
   * 
   * @param aSelectedFile Der vom Dateidialog gelieferte Dateiname.
   * @return Wenn nicht modifiziert, der \u00fcbergebene Dateiname.
   */
  protected File constructExportFileName (File aSelectedFile) {
    return aSelectedFile;
  }
  
}
