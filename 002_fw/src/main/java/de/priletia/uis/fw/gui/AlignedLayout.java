/*
 * Layout manager that stacks the visible children of a container top to bottom at the left inset,
 * each at its preferred size. Sizes are recomputed from the parent's children on every call, so
 * the add and remove hooks have nothing to record.
 */
package de.priletia.uis.fw.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Ordnet die Komponenten untereinander an, linksbuendig in ihrer bevorzugten Groesse.
 */
public class AlignedLayout implements LayoutManager {

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        int w = 0;
        int h = 0;
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                Dimension d = c.getPreferredSize();
                w = Math.max(w, d.width);
                h += d.height;
            }
        }
        Insets in = parent.getInsets();
        // Example: visible children of 100x20 and 80x30 with insets of 5 on all sides give 110x60.
        return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int y = in.top;
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                Dimension d = c.getPreferredSize();
                // Children are never shrunk to fit: if the parent is smaller than the preferred
                // size, they reach past its edge. Example: with the sizes above, the bounds are
                // (5,5,100,20) and (5,25,80,30).
                c.setBounds(in.left, y, d.width, d.height);
                y += d.height;
            }
        }
    }
}
