package de.priletia.uis.xfw.gui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Aktion ohne eigene Wirkung (Platzhalter, z.B. fuer die Entwickler-Info).
 */
public class DefaultAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
