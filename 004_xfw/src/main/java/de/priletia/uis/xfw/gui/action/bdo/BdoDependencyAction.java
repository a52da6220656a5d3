/*
 * Action that shows dependencies of user objects. Its body takes the component from the event and
 * passes it to BdoActionExecuter.showDependencies, which does the work.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Action zum Anzeigen der Abh\u00e4ngigkeiten.
 */
public final class BdoDependencyAction extends StandardAction {
  
  private static final long serialVersionUID = 5068364377833256355L;

  /**
   * Konstruktor.
   */
  public BdoDependencyAction() {
    // Shares the bdobearbeiten name prefix with the hide-dependencies and save-all actions.
    super("bdobearbeiten.BdoDependencyAction");
  }
  
  
  @Override
  protected void body(ActionEvent anEvent) throws FWException {
    Component comp = Functions.getComponent(anEvent);
    BdoActionExecuter.getInstance().showDependencies(comp);
  }
  
}
