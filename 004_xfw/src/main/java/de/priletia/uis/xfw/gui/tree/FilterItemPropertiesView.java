package de.priletia.uis.xfw.gui.tree;

import de.priletia.uis.xfw.gui.ViewController;

/**
 * Ansicht der Eigenschaften eines {@link FilterItem}.
 */
public interface FilterItemPropertiesView extends ViewController {
}
