/*
 * Deprecated button bound to a Swing Action. The constructor takes the label, icon and enabled
 * state from the action and registers the action as the click listener. An inner property listener
 * then mirrors later changes to short description, enabled state and name onto the button.
 */
package de.priletia.uis.fw.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

@Deprecated
public class ActionButton extends JButton {
    private static final long serialVersionUID = 3650135186757342758L;
    private final Action action;

    public ActionButton(Action a) {
        // The icon is cast to ImageIcon, so an action holding another Icon type throws
        // ClassCastException here.
        super((String) a.getValue(Action.NAME), (ImageIcon) a.getValue(Action.SMALL_ICON));

        action = a;
        addActionListener(action);
        action.addPropertyChangeListener(new ActionChangedListener(this));
        setEnabled(action.isEnabled());
    }

    private class ActionChangedListener implements PropertyChangeListener {
        AbstractButton button;

        ActionChangedListener(final AbstractButton b) {
            button = b;
        }

        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            // SHORT_DESCRIPTION sets the tooltip, "enabled" the enabled state, and NAME the text;
            // other properties are ignored.
            if (propertyName.equals(Action.SHORT_DESCRIPTION)) {
                button.setToolTipText((String) e.getNewValue());
            } else if (propertyName.equals("enabled")) {
                button.setEnabled(((Boolean) e.getNewValue()).booleanValue());
                button.repaint();
            } else if (propertyName.equals(Action.NAME)) {
                button.setText((String) e.getNewValue());
                button.repaint();
            }
        }
    }
}
