/*
 * Action with a fixed German label that passes the component behind the event to the shared
 * BdoActionExecuter, which adds objects to a folder.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Action zum Hinzuf\u00fcgen von BDOs zu einem Ordner.
 */
public final class BdoAddToOrdnerAction extends StandardAction {
    
  private static final long serialVersionUID = -3183290603608595122L;

  /**
   * Konstruktor.
   */
  public BdoAddToOrdnerAction() {
    super("zu Thema hinzuf\u00fcgen");
  }
  
  
  @Override
  protected void body(ActionEvent anEvent) throws FWException {
    // The event's source component is the only argument the executer receives.
    Component comp = Functions.getComponent(anEvent);
    BdoActionExecuter.getInstance().addToOrdner(comp);
  }
  
}
