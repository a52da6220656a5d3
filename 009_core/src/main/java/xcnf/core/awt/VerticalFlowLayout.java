/*
 * Stacks a container's visible components in one column, each at its preferred height and at the
 * container's inner width less a gap on both sides. A fixed gap separates the components.
 * preferredLayoutSize adds up the same geometry that layoutContainer places, and minimumLayoutSize
 * does the same using minimum sizes. Invisible components take no space.
 */
package xcnf.core.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components out top to bottom at their preferred heights, each as wide as the
 * container.
 */
public class VerticalFlowLayout implements LayoutManager {
    private static final int GAP = 5;

    @Override
    public void addLayoutComponent(final String name, final Component component) {
        // no constraints
    }

    @Override
    public void removeLayoutComponent(final Component component) {
        // no constraints
    }

    @Override
    public Dimension preferredLayoutSize(final Container parent) {
        return size(parent, true);
    }

    @Override
    public Dimension minimumLayoutSize(final Container parent) {
        return size(parent, false);
    }

    /**
     * With no insets and components of 100x20 and 80x30, width is 100+10=110 and height is
     * 25+35+5=65.
     */
    private static Dimension size(final Container parent, final boolean preferred) {
        final Dimension size = new Dimension();
        for (final Component component : parent.getComponents()) {
            if (component.isVisible()) {
                final Dimension d = preferred ? component.getPreferredSize() : component.getMinimumSize();
                size.width = Math.max(size.width, d.width);
                size.height += d.height + GAP;
            }
        }
        final Insets insets = parent.getInsets();
        size.width += insets.left + insets.right + 2 * GAP;
        size.height += insets.top + insets.bottom + GAP;
        return size;
    }

    @Override
    public void layoutContainer(final Container parent) {
        final Insets insets = parent.getInsets();
        // Every component gets this width, however wide its preferred size. A 110-wide container
        // with no insets yields 100.
        final int width = parent.getWidth() - insets.left - insets.right - 2 * GAP;
        int y = insets.top + GAP;
        for (final Component component : parent.getComponents()) {
            if (component.isVisible()) {
                final int height = component.getPreferredSize().height;
                component.setBounds(insets.left + GAP, y, width, height);
                y += height + GAP;
            }
        }
    }
}
