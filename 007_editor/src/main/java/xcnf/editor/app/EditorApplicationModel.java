/*
 * Editor application model that closes every closable internal frame on the workspace desktop. It
 * also passes the commands new, open, save, save-as, export and state saving on to a DataHandler.
 * A subclass has to call setDataHandler before any of these commands runs, because each one uses
 * the field directly.
 */
package xcnf.editor.app;

import java.beans.PropertyVetoException;
import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import javax.swing.JInternalFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XApplicationModel;
import xcnf.editor.io.DataHandler;
import de.priletia.uis.gwdb.xcnfext.editor.FileBasedViewPanel;

public abstract class EditorApplicationModel extends XApplicationModel {
  
  private static final Logger logger = LoggerFactory.getLogger(EditorApplicationModel.class);
  
  private DataHandler dataHandler;
  
  protected final void setDataHandler(DataHandler dataHandler) {
    this.dataHandler = dataHandler;
  }
  
  /**
   * Schliesst alle Fenster
   * @return Einen Wahrheitswert, der angibt, ob das Schliessen aller Fenster erfolgreich
   *         abgeschlossen wurde.
   */
  @Override
  public boolean closeAll() {
    logger.info("closeAll");
    JInternalFrame[] frames = getWorkspaceManager().getDesktop().getAllFrames();
    for (JInternalFrame frame : frames) {
      // Frames that are not closable are left open and don't count as a failure; each closable one
      // is restored from its icon and brought to front before setClosed is called.
      if (frame.isClosable())
        try {
          frame.setIcon(false);
          frame.toFront();
          frame.setClosed(true);
        } catch (PropertyVetoException discontinue) {
          logger.debug("", discontinue);
          // A veto ends the loop: frames closed earlier stay closed and later frames are not
          // tried.
          return false;
        }
    }
    return true;
  }
  
  public void saveState(FileBasedViewPanel panel) throws SQLException {
    dataHandler.saveState(panel);
  }

  public boolean exportData(File exportFile, FileBasedViewPanel viewPanel) {
    return  dataHandler.exportData(exportFile, viewPanel);
  }

  public void doNew() {
    dataHandler.newEditorFile();
  }
  
  public boolean doSave() {
    return dataHandler.save();
  }
  
  public void doSaveUnder() throws SQLException {
    dataHandler.saveUnder();
  }
  
  public void doOpen() {
    try {
      dataHandler.selectAndOpenFile();
    } catch (SQLException | ExecutionException exc) {
      // Open failures are reported to the user here rather than thrown to the caller.
      Global.err(getViewContext(), "Datei öffnen fehlgeschlagen", exc);
    }
  }

}
