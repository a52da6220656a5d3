package de.priletia.uis.xfw.xcnfext;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Basisklasse für Standard-xCNF-extend Aktionen, bei denen nur eine Ansicht angezeigt wird. <br><br>
 * Über checkReadPermission() und checkWritePermission() kann Verhalten der Aktion gesteuert werden.
 */
public abstract class AbstractXCnfAction extends StandardAction {
    private static final long serialVersionUID = 6827083865823703374L;

    public AbstractXCnfAction() {
        super();
    }

    public AbstractXCnfAction(String text) {
        super(text);
    }

    public AbstractXCnfAction(String text, Icon icon) {
        super(text, icon);
    }

    /**
     * Prüft die Leserechte und öffnet danach die Ansicht.
     */
    protected void body(ActionEvent e) throws Exception {
        // Runs before openView(), so an exception thrown here stops the view from opening at all.
        checkReadPermission();
        openView();
    }

    /**
     * Öffnet die Ansicht getViewName() mit getWhere(), makeIfExists() und isReadOnly()
     */
    protected void openView() throws Exception {
        XCNFProvider.get().showViewFrame(getViewName(), getWhere(), makeIfExists(), isReadOnly());
    }

    /**
     * Liefert exakten Namen der Ansicht zurück
     */
    protected abstract String getViewName();

    /**
     * Optionale WHERE-Bedingung für Ansicht
     */
    protected String getWhere() {
        // null means no WHERE condition is passed to the view.
        return null;
    }

    /**
     * Liefert true zurück, wenn Daten angelegt werden sollen wenn nicht vorhanden
     */
    protected boolean makeIfExists() {
        // By default, missing data is not created.
        return false;
    }

    /**
     * Überschreibe dies, wenn vor Anzeige der Ansicht die Leserechte geprüft werden sollen
     */
    protected void checkReadPermission() throws FWException {
    }

    /**
     * Überschreibe dies, wenn vor Anzeige der Ansicht Prüfung benötigt wird, ob Kontext writeable ist.
     */
    protected void checkWritePermission() throws FWException {
    }
    
    /**
     * Liefert true zurück, wenn Ansicht nur lesend dargestellt werden darf 
     */
    protected final boolean isReadOnly() {
        // An FWException from checkWritePermission() is not passed on but makes the view
        // read-only; with the empty default the view always opens writable. Other exceptions still
        // propagate.
        try {
            checkWritePermission();
        } catch (FWException ex) {
            return true;
        }
        return false;
    }
}
