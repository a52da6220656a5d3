/*
 * Action that saves all user objects by delegating to the shared BdoActionExecuter with the
 * component taken from the event.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.event.ActionEvent;

/**
 * Action zum Sichern aller Benutzerobjekte.
 */
public final class BdoAlleSichernAction extends StandardAction {

  private static final long serialVersionUID = -6114949262514475250L;

  /**
   * Konstruktor.
   */
  public BdoAlleSichernAction() {
    // The name uses the same dotted bdobearbeiten form as the dependency actions.
    super("bdobearbeiten.BdoAlleSichernAction");
  }

  
  @Override
  protected void body(ActionEvent anEvent) throws FWException {
    BdoActionExecuter.getInstance().alleSichern(Functions.getComponent(anEvent));
  }
  
}
