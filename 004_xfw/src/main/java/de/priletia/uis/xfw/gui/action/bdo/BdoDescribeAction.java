/*
 * Action for changing an object's description. Its body forwards the event's component to
 * BdoActionExecuter.editDescription.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.event.ActionEvent;

/**
 * Action zum \u00c4ndern der Beschreibung eines Benutzerobjektes.
 */
public final class BdoDescribeAction extends StandardAction {

  private static final long serialVersionUID = -3898379259860215088L;

  /**
   * Konstruktor.
   */
  public BdoDescribeAction() {
    // The default constructor uses a fixed German label.
    super("Beschreibung \u00e4ndern");
  }
  
  /**
   * Konstruktor.
   * @param aName  Action-Name
   */
  public BdoDescribeAction(final String aName) {
    // Lets callers reuse the same behaviour under a different action name.
    super(aName);
  }
  
  
  @Override
  protected void body(final ActionEvent anEvent) throws FWException {
    BdoActionExecuter.getInstance().editDescription(Functions.getComponent(anEvent));
  }
  
}
