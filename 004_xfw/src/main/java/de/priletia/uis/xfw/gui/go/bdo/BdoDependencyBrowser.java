/*
 * Shows a tree of dependency nodes built from Benutzerobjekt entries, with a read-only description
 * area beneath it. The tree's scroll pane and the split pane are built lazily on the first
 * getDisplayComponent call. The tree is fully expanded when its scroll pane is first created. A
 * selection listener collects the objects behind the selected nodes and shows their description
 * only when all of them share the same text.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.gui.TextInputArea;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class BdoDependencyBrowser {
	private JComponent           mComponent;
	private JScrollPane          mTreePane;
	private final JTree          mTree;
	private final BdoDependencyTreeModel mTreeModel;
	private final TextInputArea  mDescriptionField;

	public BdoDependencyBrowser(List<? extends Benutzerobjekt> bdoList) {

		this(new BdoDependencyTreeModel(bdoList));
	}

	public BdoDependencyBrowser(BdoDependencyTreeModel model) {
		super();

		mTreeModel = model;
		mTree = new JTree(mTreeModel);
		// The model's root is hidden, so its children appear as the top-level rows.
		mTree.setRootVisible(false);
		mDescriptionField = new TextInputArea(-1, 2).useWordWrapping();
		mDescriptionField.setDisplayOnlyMode(true);

		mTree.getSelectionModel().addTreeSelectionListener(new MySelectionListener());
	}

	public BdoDependencyTreeModel getTreeModel() {
		return mTreeModel;
	}

	public boolean isSelected(TreePath path) {
		return mTree.isPathSelected(path);
	}

	private JScrollPane getTreePane() {

		if (mTreePane == null) {
			mTreePane = new JScrollPane(mTree);

			// Expansion happens only when the pane is first built; later calls return the cached
			// pane without expanding again.
			expandTree(mTree);
		}
		return mTreePane;
	}

	public JComponent getDisplayComponent() {
		if (mComponent == null) {
			JLabel   title      = new JLabel("  Beschreibung  ");
			JPanel   descPanel  = new JPanel(new BorderLayout());

			descPanel.add(new JScrollPane(mDescriptionField), BorderLayout.CENTER);
			descPanel.add(title, BorderLayout.WEST);

			JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

			// A weight of 1.0 gives all extra height on resize to the tree, so the description
			// strip keeps its size.
			splitPane.setResizeWeight(1.0);

			splitPane.add(getTreePane());
			splitPane.add(descPanel);
			mComponent = splitPane;
		}

		return mComponent;
	}

	private static void expandTree(JTree tree) {
		 // getRowCount is re-read on each pass. Expanding row k inserts its children right after
		 // it, so they are reached and expanded too, opening the whole tree.
		 for (int k=0;k < tree.getRowCount();k++) {
			 tree.expandRow(k);
		 }
	 }

   /**
    * Shows the description shared by all selected objects, or nothing if they differ.
    */
   private final class MySelectionListener implements TreeSelectionListener {

      @Override
      public void valueChanged(TreeSelectionEvent e) {
         if (mDescriptionField == null) {
            return;
         }

   	     List<Benutzerobjekt> bdoList = getSelected();
   	     // Null descriptions count as empty text. Example: with descriptions "A" and null, text
   	     // starts as "A", the second object gives "", and the field is cleared. An empty selection
   	     // also clears it.
   	     String text = bdoList.isEmpty() ? "" : Objects.toString(bdoList.get(0).getBeschreibung(), "");

         for (Benutzerobjekt bdo : bdoList) {
        	 String desc = Objects.toString(bdo.getBeschreibung(), "");
        	 if (!text.equals(desc)) {
        		 text = "";
        		 break;
        	 }
         }
         mDescriptionField.setText(text);
         // Setting the caret to 0 keeps the view at the start of the new text.
         mDescriptionField.setCaretPosition(0);
      }

      private List<Benutzerobjekt> getSelected() {
          TreePath[]           selected = mTree.getSelectionPaths();
          // Null selection paths mean nothing is selected, so an empty list is returned. Nodes of
          // other types, or nodes with no object, are skipped.
          ArrayList<Benutzerobjekt> result = new ArrayList<>(selected == null ? 0 : selected.length);

          if (selected == null) {
              return result;
          }

          for (TreePath path : selected) {
              Object node = path.getLastPathComponent();

              if (node instanceof BdoDependencyNode) {
            	  Benutzerobjekt bdo = ((BdoDependencyNode) node).getBdo();
                  if (bdo != null) {
                	  result.add(bdo);
                  }
              }
          }

          return result;
      }
   }

}
