package de.priletia.uis.xfw.gui;

/**
 * Liefert den Tooltip einer Tabellenspalte (z.B. im Spaltenkopf).
 */
public interface ToolTipCtrl {

    String getToolTipText();
}
