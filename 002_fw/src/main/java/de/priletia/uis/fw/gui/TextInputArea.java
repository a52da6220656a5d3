/*
 * A JTextArea built from columns first and rows second, with negative values clamped to 0; it adds
 * fluent word wrapping and a read-only look.
 */
package de.priletia.uis.fw.gui;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Mehrzeiliges Textfeld; negative Spalten- oder Zeilenzahlen bedeuten "ohne Vorgabe".
 */
public class TextInputArea extends JTextArea {
    private static final long serialVersionUID = 1L;

    public TextInputArea(int columns, int rows) {
        // JTextArea's constructor expects rows before columns, hence the swap; 0 leaves that
        // dimension without a preferred value.
        super(Math.max(rows, 0), Math.max(columns, 0));
    }

    /** Bricht Zeilen an Wortgrenzen um. */
    public TextInputArea useWordWrapping() {
        setLineWrap(true);
        setWrapStyleWord(true);
        return this;
    }

    public void setDisplayOnlyMode(boolean displayOnly) {
        setEditable(!displayOnly);
        // Read-only areas take the panel background, so they look different from editable ones.
        setBackground(UIManager.getColor(displayOnly ? "Panel.background" : "TextArea.background"));
    }
}
