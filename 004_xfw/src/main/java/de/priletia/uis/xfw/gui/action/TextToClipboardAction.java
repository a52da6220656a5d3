/*
 * Copies the whole text of a given text component to the clipboard without moving its caret. body
 * saves the caret position, selects everything, copies and then puts the caret back.
 */
package de.priletia.uis.xfw.gui.action;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

public class TextToClipboardAction extends StandardAction {

    private static final long serialVersionUID = 2123885492987013571L;

    private JTextComponent component;

    public TextToClipboardAction(final JTextComponent comp) {
        this("Text in Zwischenablage kopieren", comp);
    }

    public TextToClipboardAction(final String name, final JTextComponent comp) {
        super(name);
        component = comp;
    }

    @Override
    protected void body(final ActionEvent event) {
        final JTextComponent comp = getComponent();
        final int pos = comp.getCaretPosition();
        comp.selectAll();
        comp.copy();
        // setCaretPosition also collapses the select-all selection, so the user sees only the
        // caret as it was before.
        comp.setCaretPosition(pos);
    }

    public JTextComponent getComponent() {
        return component;
    }

    public void setComponent(final JTextComponent comp) {
        this.component = comp;
    }
}
