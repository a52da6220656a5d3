package xcnf.core.view.panel.menu;

/**
 * An entry of the table context menu of view panels (configured through XCNFSettings).
 */
public interface ContextMenuEntry {
}
