/*
 * Shows a popup menu of variable keys beside the triggering component and inserts the clicked
 * key's ID into a text field. createVariablePopup must run before the action fires, because it
 * sets both the popup that body shows and the text field that body and variableClicked use.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public class VariableMenuAction extends StandardAction {

    private static final long serialVersionUID = -4945659573246265754L;

    private JPopupMenu mPopup;
    private JTextComponent mTextComponent;

    public VariableMenuAction() {
        super("Variablen...");
    }

    public VariableMenuAction(final String name) {
        super(name);
    }

    public VariableMenuAction(final String name, final Icon icon) {
        super(name, icon);
    }

    public void createVariablePopup(final JTextComponent comp, final Schluessel[] definitions) {

        mTextComponent = comp;
        // Each call replaces the previous popup and target field, so the menu reflects only the
        // latest definitions.
        mPopup = new JPopupMenu();

        String menuTitle = getMenuTitle();
        if (menuTitle != null) {
            // Adding a string creates a menu item without a listener, shown here as a bold italic
            // heading above a separator; a null from getMenuTitle leaves out both.
            mPopup.add("<html><b><i>" + menuTitle);
            mPopup.addSeparator();
        }

        for (final Schluessel schluessel : definitions) {

            // Null entries in the array mark separators between groups of variables.
            if (schluessel == null) {
                mPopup.addSeparator();
                continue;
            }

            final JMenuItem menuItem = createVariableItem(schluessel);
            mPopup.add(menuItem);
        }
    }

    protected String getMenuTitle() {
        return "Variable einf\u00fcgen:";
    }

    protected JMenuItem createVariableItem(final Schluessel schluessel) {

        final String varName = schluessel.getID().toString();
        final String comment = schluessel.getLangname();
        // The label shows the long name followed by the ID in bold, e.g. long name Start and ID X
        // give "Start (X)" with X bold.
        final JMenuItem menuItem = new JMenuItem("<html>" + comment + " (<b>" + varName + "</b>)</html>");

        menuItem.addActionListener(event -> variableClicked(varName.toString()));

        return menuItem;
    }

    protected void variableClicked(final String varName) {

        // The ID plus a trailing space replaces any selected text or, with no selection, is
        // inserted at the caret.
        mTextComponent.replaceSelection(varName + " ");
        mTextComponent.requestFocus();
    }

    @Override
    protected void body(final ActionEvent event) {

        final Component comp = Functions.getComponent(event);

        // The popup opens at the right edge of the component, level with its top.
        mPopup.show(comp, comp.getWidth(), 0);
        mTextComponent.requestFocus();
    }
}
