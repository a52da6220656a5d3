/*
 * Panel that shows a row or column of equally sized buttons, pushed to the right edge.
 */
package de.priletia.uis.fw.gui;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Leiste gleich breiter Knoepfe, rechtsbuendig; {@code orientation} ist
 * {@link SwingConstants#HORIZONTAL} (0) oder {@link SwingConstants#VERTICAL}.
 */
public class ButtonPane extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JPanel mButtons;

    public ButtonPane(int orientation) {
        super(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        // GridLayout gives each button the same size. VERTICAL makes one column with 5-pixel gaps;
        // any other value makes one row with 5-pixel gaps.
        mButtons = new JPanel(orientation == SwingConstants.VERTICAL ? new GridLayout(0, 1, 0, 5) : new GridLayout(1, 0, 5, 0));
        add(mButtons);
    }

    public void addButton(JButton button) {
        mButtons.add(button);
    }
}
