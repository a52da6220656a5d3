package de.priletia.uis.xfw.gui.action;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Markiert Aktionen, die nur im Testmodus angeboten werden.
 */
public interface TestAction {

    Icon ICON = UIManager.getIcon("FileView.computerIcon");
}
