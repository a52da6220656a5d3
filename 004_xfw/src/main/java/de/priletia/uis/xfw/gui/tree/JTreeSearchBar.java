/*
 * Builds a search row with a text field and back/forward buttons that selects and scrolls to the
 * next tree node whose name matches the typed text. The nodes are collected once, in preorder,
 * from the tree's root, and both directions walk that list through one shared index, so switching
 * direction continues from the last hit. Each search first aligns the index with a node the user
 * picked by hand, then scans in its direction and, on running off the end, restarts once from the
 * other end.
 */
package de.priletia.uis.xfw.gui.tree;

import de.priletia.uis.xfw.gui.StringFilter;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Suchzeile für Suchen innerhalb eines vorhandenen Baums
 */
public class JTreeSearchBar<T extends DefaultMutableTreeNode> extends JPanel {	
	private static final long serialVersionUID = 1L;

	private final JTree tree;
	private final TreeModel treeModel;
	/**
	 * Liste der abzugrasenden Knoten in Preorder-Reihenfolge
	 */
	private List<TreeNode> nodeList;
	
	private JTextField searchTextField;
	/**
	 * der Wurzelknoten des Baums
	 */
	private DefaultMutableTreeNode rootNode;

	/**
	 * Um festzustellen, ob ein Knoten bereits einmal betrachtet wurde
	 */
	private DefaultMutableTreeNode oldNode;

	/**
	 * Der aktuelle Index der Liste, der "betrachtet" wird
	 */
	private int currentNodeIndex;

	
	public JTreeSearchBar(JTree tree) {
		this(tree, "Suche");		
	}

	/**
	 * Konstruktor mit frei wählbarem Labeltext
	 */
	public JTreeSearchBar(JTree tree, String labelText) {
		super(new BorderLayout());
		
		this.tree = tree;
		treeModel = tree.getModel();
		
		// Die Suchzeile wird nur für Bäume aus DefaultMutableTreeNodes aufgebaut
		if (treeModel.getRoot() instanceof DefaultMutableTreeNode) {
			rootNode = (DefaultMutableTreeNode)treeModel.getRoot();
			// This is a snapshot taken at construction; nodes added or removed later are not seen
			// by the search.
			nodeList = Collections.list(rootNode.preorderEnumeration());
		
			searchTextField = new JTextField(20);
			
			SearchAction searchNextAction = new SearchNextAction();
			SearchAction searchPrevAction = new SearchPreviousAction();
			
			// Enter in the field searches forward; Shift+Enter, bound through the input map,
			// searches backward.
			searchTextField.addActionListener(searchNextAction);
			final KeyStroke vorwaertsStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK, false);
			searchTextField.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(vorwaertsStroke, "search_prev_node");
			searchPrevAction.putValue(Action.ACCELERATOR_KEY, vorwaertsStroke);
			searchTextField.getActionMap()
				.put("search_prev_node", searchPrevAction);		
			
			JButton searchPreviousButton = new JButton("<");
			searchPreviousButton.addActionListener(searchPrevAction);
			
			JButton searchNextButton = new JButton(">");
			searchNextButton.addActionListener(searchNextAction);

			JPanel searchBar = new JPanel();		
			searchBar.setLayout(new BoxLayout(searchBar, BoxLayout.X_AXIS));
			searchBar.add(new JLabel(labelText));
			searchBar.add(Box.createHorizontalStrut(3));
			searchBar.add(searchTextField);
			searchBar.add(searchPreviousButton);
			searchBar.add(searchNextButton);
			
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			add(searchBar, BorderLayout.WEST);
		}
	}
	
	/**
	 * Liefert den Namen des aktuellen Knotens im generischen Format, da die Konkrete Umsetzung auf verschiedene Weise
	 * implementiert werden kann
	 */
	public String getName(T node) {
		// Hook for subclasses; by default the search matches against the node's toString text.
		return node.toString();
	}


	private abstract class SearchAction extends StandardAction {

		private static final long serialVersionUID = 1L;
		
		@Override
		protected void body(ActionEvent actionEvent) {
			// rootNode stays null when the root was not a DefaultMutableTreeNode, so nothing was
			// built.
			if (rootNode == null) return;

			checkSelectedPath();
			// A failed scan leaves the index outside the list, so the second call resets it to the
			// start of the direction and wraps around. Example: forward with 10 nodes from index 7
			// and no hit in 7 to 9 ends at 10, then the retry scans 0 to 9.
			if (!searchModelNodes()) {
				// Startpunkt neu setzen und Suche wiederholen
				searchModelNodes();
			}
		}

		private void checkSelectedPath() {
			TreePath currentSelection = tree.getSelectionPath();
			// Runs only after a first hit has set oldNode; if the selection is still that hit, the
			// index is kept.
			if (currentSelection != null && oldNode != null) {
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)currentSelection.getLastPathComponent();
				
				if (oldNode.equals(selectedNode)) return;
				
				// The hand-picked node becomes oldNode, so the next scan, which starts on it,
				// skips it and moves on. If it is not in the list, the index runs out of range and
				// searchModelNodes resets it.
				oldNode = selectedNode;
				resetNodeIndex();
				
				// Falls der Anwender einen anderen Knoten ausgewählt hat, wird der Index auf diesen Knoten gesetzt
				
				while (checkIfElementsLeft()) {
					if (selectedNode.equals(getCurrentNode())) return;
					updateIndex();
				}
				// Falls das aktuell angewählte Element nicht in der Liste vorhanden ist, liegt der Index außerhalb der Liste und wird bei der Suche zurückgesetzt
			}
		}
		
		private boolean searchModelNodes() {
			// Both the text and the node names are lowercased before the StringFilter matching, so
			// case is ignored.
			String name = searchTextField.getText().toLowerCase();
			StringFilter stringFilter = StringFilter.of(name, false);
			if (!checkIfIndexInBounds()) resetNodeIndex();

			while (checkIfElementsLeft()) {
				T node = getCurrentNode();
				if (stringFilter.match(getName(node).toLowerCase())) {
					// The index is left on the hit, so the next call starts there and this check
					// makes it move on. When the only match is oldNode, both passes fail and the
					// selection stays.
					if (!node.equals(oldNode)) {
						TreePath path = new TreePath(node.getPath());
						tree.setSelectionPath(path);
						// Scrolling is deferred to a later event and shows the parent's row first,
						// then the node itself.
						SwingUtilities.invokeLater(() -> scrollPathToVisible(path));
						oldNode = node;
						return true;
					}
				}
				updateIndex();
			}
			return false;
		}
		
		private void scrollPathToVisible(TreePath path) {
			TreePath pathOfParent = path.getParentPath();
			if (pathOfParent != null) tree.scrollPathToVisible(pathOfParent);
			tree.scrollPathToVisible(path);		
		}

		@SuppressWarnings("unchecked")
		protected T getCurrentNode() {
			return (T) nodeList.get(currentNodeIndex);
		}

		private boolean checkIfIndexInBounds() {
			return currentNodeIndex >= 0 && currentNodeIndex < nodeList.size();
		}
		
		protected abstract void resetNodeIndex();

		protected abstract boolean checkIfElementsLeft();

		protected abstract void updateIndex();
		
	}

	private class SearchNextAction extends SearchAction {

		private static final long serialVersionUID = 1L;

		@Override
		protected void resetNodeIndex() {
			currentNodeIndex = 0;
		}	

		@Override
		protected boolean checkIfElementsLeft() {
			return currentNodeIndex < nodeList.size();
		}

		@Override
		protected void updateIndex() {
			currentNodeIndex++;
		}

	}

	private class SearchPreviousAction extends SearchAction {

		private static final long serialVersionUID = 1L;

		@Override
		protected void resetNodeIndex() {
			// The preorder list always holds at least the root, so this index is never below 0
			// here.
			currentNodeIndex = nodeList.size() - 1;
		}	

		@Override
		protected boolean checkIfElementsLeft() {
			return currentNodeIndex >= 0;
		}

		@Override
		protected void updateIndex() {
			currentNodeIndex--;
		}

	}

}
