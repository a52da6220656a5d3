/*
 * Layout manager for a two-column form in which labels and fields are paired by the order they are
 * added: the i-th label shares a row with the i-th field. The size and layout methods walk both
 * lists row by row. The widest label sets the first column, and fields take the parent's remaining
 * width.
 */
package de.priletia.uis.fw.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.List;

/**
 * Zeilen aus Beschriftung ({@code "label"}) und Feld ({@code "field"}); die Beschriftungen bilden
 * eine Spalte in ihrer groessten Breite, die Felder nehmen den Rest der Breite ein.
 */
public class LabeledPairLayout implements LayoutManager2 {
    private static final int HGAP = 7;
    private static final int VGAP = 5;

    private final List<Component> mLabels = new ArrayList<>();
    private final List<Component> mFields = new ArrayList<>();

    /**
     * Any constraint other than "label", including null, files the component as a field.
     */
    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        ("label".equals(constraints) ? mLabels : mFields).add(comp);
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, name);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        // Removing an entry shifts the later entries of its list up one row, so they may pair with
        // a different partner.
        mLabels.remove(comp);
        mFields.remove(comp);
    }

    private int labelWidth() {
        int w = 0;
        for (Component c : mLabels) {
            w = Math.max(w, c.getPreferredSize().width);
        }
        return w;
    }

    /**
     * A row is as tall as the taller of its label and field; a missing partner counts as 0.
     */
    private int rowHeight(int i) {
        int h = i < mLabels.size() ? mLabels.get(i).getPreferredSize().height : 0;
        return Math.max(h, i < mFields.size() ? mFields.get(i).getPreferredSize().height : 0);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        int rows = Math.max(mLabels.size(), mFields.size());
        int fieldWidth = 0;
        int height = 0;
        for (int i = 0; i < rows; i++) {
            fieldWidth = Math.max(fieldWidth, i < mFields.size() ? mFields.get(i).getPreferredSize().width : 0);
            height += rowHeight(i) + (i > 0 ? VGAP : 0);
        }
        Insets in = parent.getInsets();
        // Example: labels 60 and 90 wide, fields 150 and 200 wide, all rows 25 high and no insets
        // give 90 + 7 + 200 = 297 by 25 + 5 + 25 = 55.
        return new Dimension(in.left + labelWidth() + HGAP + fieldWidth + in.right, in.top + height + in.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int lw = labelWidth();
        int fx = in.left + lw + HGAP;
        // Example: with a 300-pixel parent, no insets and a widest label of 90, fields start at x
        // 97 with width 203. A parent narrower than that clamps the width to 0.
        int fw = Math.max(0, parent.getWidth() - in.right - fx);
        int y = in.top;
        for (int i = 0; i < Math.max(mLabels.size(), mFields.size()); i++) {
            int h = rowHeight(i);
            if (i < mLabels.size()) {
                mLabels.get(i).setBounds(in.left, y, lw, h);
            }
            if (i < mFields.size()) {
                mFields.get(i).setBounds(fx, y, fw, h);
            }
            y += h + VGAP;
        }
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0f;
    }

    /**
     * Nothing is cached, so there is nothing to reset.
     */
    @Override
    public void invalidateLayout(Container target) {
    }
}
