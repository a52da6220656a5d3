/*
 * Abstract action that opens the object returned by a subclass's getBDO. Its body takes the
 * component that fired the event and hands it, with the object, to the shared BdoActionExecuter's
 * bearbeiten method. The icon is loaded once per class from the application's resource creator.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.ResourceCreator2;
import de.priletia.uis.xfw.app.AppMainBarCreator;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Action zum \u00d6ffnen eines Benutzerobjektes.
 */
public abstract class AbstractBdoOeffnenAction extends StandardAction {
  
  private static final long serialVersionUID = -4272432139596873167L;
  
  private static final ImageIcon icon;
  
  
  static {
    ResourceCreator2 c = AppMainBarCreator.getInstance();
    URL iconURL = c.getResourceByName("resources/file_open.gif");
    // A missing resource leaves icon null, and the constructor then shows a text label instead of
    // an image.
    icon = iconURL == null ? null : new ImageIcon(iconURL);
  }
  
  
  
  /**
   * Konstruktor.
   */
  public AbstractBdoOeffnenAction() {
    super(icon == null ? "\u00d6ffnen" : null, icon);
    putValue("ShortDescription", "Objekt \u00f6ffnen");
  }
  
  
  @Override
  protected void body(ActionEvent anEvent) throws FWException {
    Component source = Functions.getComponent(anEvent);
    
    Benutzerobjekt bdo = getBDO();
    // A null object means there is nothing to open, so the action ends without any message.
    if (bdo != null) {
      BdoActionExecuter executer = BdoActionExecuter.getInstance();
      executer.bearbeiten(bdo, source);
    }
  }

  
  /**
   * Liefert das anzuzeigende Objekt.
   * @return das Objekt oder <tt>null</tt>
   */
  public abstract Benutzerobjekt getBDO ();
  
}
