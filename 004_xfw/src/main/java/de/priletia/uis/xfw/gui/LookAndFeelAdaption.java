package de.priletia.uis.xfw.gui;

import javax.swing.UIManager;

/**
 * Passt das eingestellte Look-and-Feel an die Anwendung an: deutsche Beschriftung der
 * Standard-Dialoge, unabhaengig von der Sprache der Java-Umgebung.
 */
public class LookAndFeelAdaption {

    public void apply() {
        UIManager.put("OptionPane.okButtonText", "OK");
        UIManager.put("OptionPane.cancelButtonText", "Abbrechen");
        UIManager.put("OptionPane.yesButtonText", "Ja");
        UIManager.put("OptionPane.noButtonText", "Nein");
        UIManager.put("FileChooser.cancelButtonText", "Abbrechen");
        UIManager.put("FileChooser.openButtonText", "Öffnen");
        UIManager.put("FileChooser.saveButtonText", "Speichern");
    }
}
