/*
 * Browses user objects in a split pane. The tree holds one node per object class, with the
 * folder-class node first when the manager supports folders; top-level folders sit under it with
 * their subfolders nested. The list shows the objects of the selected class or the contents of the
 * selected folder. Every change event from the manager or an object triggers rebuild, which
 * recreates the tree and restores expansion and both selections by user object. Context menus come
 * from BdoMenuCreator variants chosen by the tree selection and are cached per variant.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.gui.ActionListSelectionAdapter;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.bdo.BdoOrdner;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektEvent;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektImpl;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektListener;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.GuiUtility;
import de.priletia.uis.xfw.gui.action.bdo.BdoActionExecuter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Objekt-Browser: links ein Baum der BDO-Klassen, unter der Klasse der Themen die Themen mit
 * ihren Unterthemen; rechts die Objekte der gewaehlten Klasse bzw. der Inhalt des gewaehlten
 * Themas. Doppelklick oeffnet, das Kontextmenue kommt vom {@link BdoMenuCreator}. Folgt den
 * Aenderungen des {@link BenutzerobjektVerwalter} und der angezeigten Objekte.
 */
public class BdoBrowser extends JPanel implements BenutzerobjektListener {

    private static final long serialVersionUID = 1L;

    /**
     * Hidden root whose children are the class nodes.
     */
    private final DefaultMutableTreeNode mRoot = new DefaultMutableTreeNode();

    private final DefaultTreeModel mTreeModel = new DefaultTreeModel(mRoot);

    private final JTree mTree = new JTree(mTreeModel);

    private final DefaultListModel<Benutzerobjekt> mListModel = new DefaultListModel<>();

    private final JList<Benutzerobjekt> mList = new JList<>(mListModel);

    /** Spiegelt die Auswahl eines Themas im Baum fuer die Aktionen der Baum-Menues. */
    private final DefaultListSelectionModel mTreeSelection = new DefaultListSelectionModel();

    /**
     * Menus already built, reused for later popups; getMenu forms the key.
     */
    private final Map<String, JPopupMenu> mMenus = new HashMap<>();

    /**
     * True while rebuild recreates the tree, so the tree-selection events it causes do not refill
     * the list each time; rebuild fills it once at the end.
     */
    private boolean mRebuilding;

    public BdoBrowser() {
        super(new BorderLayout());
        mTree.setRootVisible(false);
        mTree.setShowsRootHandles(true);
        mTree.addTreeSelectionListener(e -> {
            // Index 0 stands for the open folder, so the tree menus' actions see a selection only
            // while a folder node is selected.
            if (getOpenBdoOrdner() != null) {
                mTreeSelection.setSelectionInterval(0, 0);
            } else {
                mTreeSelection.clearSelection();
            }
            if (!mRebuilding) {
                fillList();
            }
        });
        mList.addMouseListener(new PopupHandler(false));
        mTree.addMouseListener(new PopupHandler(true));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(mTree), new JScrollPane(mList));
        // The tree gets 40 percent of any extra width when the pane grows.
        split.setResizeWeight(0.4);
        add(split, BorderLayout.CENTER);
        // Registers with the manager; the first rebuild then fills the tree at once.
        BenutzerobjektVerwalter.getInstance().addBenutzerobjektListener(this);
        rebuild();
    }

    @Override
    public void benutzerobjektChanged(BenutzerobjektEvent e) {
        // Events may arrive on other threads, so the components are changed only on the event
        // thread.
        if (SwingUtilities.isEventDispatchThread()) {
            rebuild();
        } else {
            SwingUtilities.invokeLater(this::rebuild);
        }
    }

    /** Baut Baum und Liste neu auf; Auswahl und aufgeklappte Knoten bleiben erhalten. */
    private void rebuild() {
        BenutzerobjektVerwalter verwalter = BenutzerobjektVerwalter.getInstance();
        // Selection and expansion are remembered before the nodes are recreated, since old paths
        // and nodes do not exist in the new tree.
        TreePath selected = mTree.getSelectionPath();
        List<Benutzerobjekt> listSelection = mList.getSelectedValuesList();
        Set<Object> expanded = new HashSet<>();
        for (int row = 0; row < mTree.getRowCount(); row++) {
            if (mTree.isExpanded(row)) {
                // Stores user objects (classes or folders) rather than nodes, which rebuild
                // replaces.
                expanded.add(((DefaultMutableTreeNode) mTree.getPathForRow(row).getLastPathComponent()).getUserObject());
            }
        }
        List<Benutzerobjekt> all = verwalter.getBenutzerobjekte(Benutzerobjekt.class);
        for (Benutzerobjekt bdo : all) {
            if (bdo instanceof BenutzerobjektImpl impl) {
                // Removed, then added again on every object, so objects created since the last
                // rebuild are followed too.
                impl.removeBenutzerobjektListener(this);
                impl.addBenutzerobjektListener(this);
            }
        }
        // Insertion order becomes the tree order, and the set collapses the many objects of one
        // class into one entry.
        Set<Class<?>> classes = new LinkedHashSet<>();
        if (verwalter.supportsBdoOrdner()) {
            classes.add(BdoOrdner.class);
        }
        // The classes are sorted by the manager's display name.
        all.stream().map(Object::getClass).sorted(Comparator.comparing(verwalter::getNameFor)).forEach(classes::add);

        mRebuilding = true;
        try {
            mRoot.removeAllChildren();
            for (Class<?> cls : classes) {
                DefaultMutableTreeNode node = new Node(cls);
                mRoot.add(node);
                if (cls == BdoOrdner.class) {
                    Set<Benutzerobjekt> contained = new HashSet<>();
                    // Collects every folder that sits inside another folder, so only the remaining
                    // folders become top-level nodes.
                    for (Benutzerobjekt o : verwalter.getBenutzerobjekte(BdoOrdner.class)) {
                        contained.addAll(((BdoOrdner) o).getBDOs());
                    }
                    for (Benutzerobjekt o : sorted(verwalter.getBenutzerobjekte(BdoOrdner.class))) {
                        if (!contained.contains(o)) {
                            addOrdner(node, (BdoOrdner) o);
                        }
                    }
                }
            }
            // Tells the tree its structure changed, which collapses all nodes; the loop below
            // expands them again.
            mTreeModel.reload();
            // getRowCount is read again on each pass, so children made visible by expanding a row
            // are checked later and nested expansions come back.
            for (int row = 0; row < mTree.getRowCount(); row++) {
                if (expanded.contains(((DefaultMutableTreeNode) mTree.getPathForRow(row).getLastPathComponent()).getUserObject())) {
                    mTree.expandRow(row);
                }
            }
            // Reselects the same objects in the new tree, or the deepest part of the old path that
            // still exists.
            TreePath path = resolve(selected);
            if (path != null) {
                mTree.setSelectionPath(path);
            }
        } finally {
            mRebuilding = false;
        }
        // Runs once after mRebuilding is cleared, then reselects the previously selected list
        // objects that are still listed.
        fillList();
        selectInList(listSelection, false);
    }

    private void addOrdner(DefaultMutableTreeNode parent, BdoOrdner ordner) {
        DefaultMutableTreeNode node = new Node(ordner);
        parent.add(node);
        for (Benutzerobjekt bdo : sorted(ordner.getBDOs())) {
            // Skips a subfolder already on the path from the root, so folders that contain each
            // other do not recurse forever; with A holding B and B holding A, A is not added again
            // below B.
            if (bdo instanceof BdoOrdner sub && !java.util.Arrays.asList(node.getUserObjectPath()).contains(sub)) {
                addOrdner(node, sub);
            }
        }
    }

    private static List<Benutzerobjekt> sorted(List<Benutzerobjekt> bdos) {
        List<Benutzerobjekt> result = new ArrayList<>(bdos);
        // Null names sort as empty strings.
        result.sort(Comparator.comparing(b -> Objects.toString(b.getName(), "")));
        return result;
    }

    /** Der Pfad im neuen Baum mit denselben Objekten wie {@code path}, oder null. */
    private TreePath resolve(TreePath path) {
        if (path == null) {
            return null;
        }
        DefaultMutableTreeNode node = mRoot;
        // Starts at 1 because index 0 is the old root; each level looks for a child whose user
        // object equals the old one.
        for (int i = 1; i < path.getPathCount(); i++) {
            Object wanted = ((DefaultMutableTreeNode) path.getPathComponent(i)).getUserObject();
            DefaultMutableTreeNode next = null;
            for (int c = 0; c < node.getChildCount() && next == null; c++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(c);
                if (wanted.equals(child.getUserObject())) {
                    next = child;
                }
            }
            // A missing level ends the walk at the deepest match; if folder B on the path root,
            // folders, A, B was deleted, the result is the path to A.
            if (next == null) {
                break;
            }
            node = next;
        }
        // Null if not even the first level was found.
        return node == mRoot ? null : new TreePath(node.getPath());
    }

    private void fillList() {
        mListModel.clear();
        TreePath path = mTree.getSelectionPath();
        if (path == null) {
            return;
        }
        Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        // A folder lists its contents; any other node holds a class and lists all objects of that
        // class.
        List<Benutzerobjekt> bdos = o instanceof BdoOrdner ordner ? ordner.getBDOs()
                : BenutzerobjektVerwalter.getInstance().getBenutzerobjekte((Class<?>) o);
        sorted(bdos).forEach(mListModel::addElement);
    }

    private void selectInList(List<? extends Benutzerobjekt> bdos, boolean add) {
        if (!add) {
            mList.clearSelection();
        }
        for (Benutzerobjekt bdo : bdos) {
            // Objects not in the current list are ignored.
            int index = mListModel.indexOf(bdo);
            if (index >= 0) {
                mList.addSelectionInterval(index, index);
                mList.ensureIndexIsVisible(index);
            }
        }
    }

    /** Das im Baum gewaehlte Thema oder null. */
    public BdoOrdner getOpenBdoOrdner() {
        TreePath path = mTree.getSelectionPath();
        Object o = path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        // Class nodes give null.
        return o instanceof BdoOrdner ordner ? ordner : null;
    }

    public TreePath getCurrentPath() {
        return mTree.getSelectionPath();
    }

    /** Zeigt das Thema im Baum (oeffnet es). */
    public void openBdoOrdner(BdoOrdner ordner) {
        // Searches depth-first from the root, so a folder reachable under several parents is found
        // at its first place in tree order; ordner must not be null.
        TreePath path = find(mRoot, ordner);
        if (path != null) {
            mTree.setSelectionPath(path);
            mTree.scrollPathToVisible(path);
        }
    }

    private static TreePath find(DefaultMutableTreeNode node, Object userObject) {
        if (userObject.equals(node.getUserObject())) {
            return new TreePath(node.getPath());
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            TreePath path = find((DefaultMutableTreeNode) node.getChildAt(i), userObject);
            if (path != null) {
                return path;
            }
        }
        return null;
    }

    public void setSelectedBenutzerobjekt(TreePath path, Benutzerobjekt bdo) {
        setSelectedBenutzerobjekte(path, List.of(bdo), false);
    }

    /**
     * Waehlt im Baum den Pfad (ohne Pfad: die Klasse des ersten Objekts) und in der Liste die
     * Objekte; {@code add}: zur bisherigen Auswahl hinzu.
     */
    public void setSelectedBenutzerobjekte(TreePath path, List<? extends Benutzerobjekt> bdos, boolean add) {
        // Rebuilds first, so objects created just before the call are already in the tree and the
        // list.
        rebuild();
        TreePath target = resolve(path);
        if (target != null) {
            mTree.setSelectionPath(target);
        } else if (!bdos.isEmpty()) {
            // Folders map to the folder-class node and other objects to the node of their class;
            // the selection change refills the list before selectInList runs.
            setSelectedBenutzerobjektClass(bdos.get(0) instanceof BdoOrdner ? BdoOrdner.class : bdos.get(0).getClass());
        }
        selectInList(bdos, add);
    }

    public void setSelectedBenutzerobjektClass(Class<?> bdoClass) {
        // Searches only the top-level class nodes; with no match the selection stays unchanged.
        for (int i = 0; i < mRoot.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) mRoot.getChildAt(i);
            if (bdoClass.equals(node.getUserObject())) {
                mTree.setSelectionPath(new TreePath(node.getPath()));
                return;
            }
        }
    }

    public void clearSelection() {
        // Clears only the list; the tree selection stays.
        mList.clearSelection();
    }

    /**
     * Die gewaehlten Objekte: zu einer Komponente im Baum (oder dessen Menue) das gewaehlte
     * Thema, sonst die in der Liste gewaehlten.
     */
    public List<Benutzerobjekt> getSelectedBenutzerobjekte(Component comp) {
        // Components inside this tree ask about the open folder; any other component gets the list
        // selection.
        if (GuiUtility.getAncestor(comp, JTree.class) == mTree) {
            BdoOrdner ordner = getOpenBdoOrdner();
            return ordner == null ? List.of() : List.of(ordner);
        }
        return mList.getSelectedValuesList();
    }

    /** Das Kontextmenue zur Liste oder zum Baum, je nach gewaehltem Knoten. */
    private JPopupMenu getMenu(boolean tree) {
        Object o = mTree.getSelectionPath() == null ? null
                : ((DefaultMutableTreeNode) mTree.getSelectionPath().getLastPathComponent()).getUserObject();
        // The list always gets object items; the tree gets them only when a folder node is
        // selected.
        boolean objectMenu = !tree || o instanceof BdoOrdner;
        BdoMenuCreator creator;
        // Tree nodes for a folder or for the folder class get the folder tree menu. In the list, a
        // selected folder gets its contents menu and the folder-class node gets the folder menu.
        if (tree) {
            creator = objectMenu || o == BdoOrdner.class ? new BdoMenuCreator.BdoOrdnerMCTree() : new BdoMenuCreator();
        } else if (o instanceof BdoOrdner) {
            creator = new BdoMenuCreator.BdoOrdnerContentsMC();
        } else if (o == BdoOrdner.class) {
            creator = new BdoMenuCreator.BdoOrdnerMC();
        } else {
            creator = new BdoMenuCreator();
        }
        // The key is the creator's class name followed by true or false. The list always uses
        // true, and the tree uses either BdoOrdnerMCTree or false, so tree and list never share a
        // key and each cached menu keeps the right selection model.
        String key = creator.getClass().getName() + objectMenu;
        return mMenus.computeIfAbsent(key, k -> {
            JPopupMenu menu = new JPopupMenu();
            // Tree menus follow mTreeSelection, and list menus follow the list's selection model.
            ActionListSelectionAdapter selection = new ActionListSelectionAdapter(tree ? mTreeSelection : mList.getSelectionModel());
            if (objectMenu) {
                creator.extendMenu(menu, selection);
            }
            // Item count after the object part, so a separator is added only when both parts added
            // items.
            int n = menu.getComponentCount();
            creator.extendClassMenu(menu, selection);
            if (n > 0 && menu.getComponentCount() > n) {
                menu.insert(new JPopupMenu.Separator(), n);
            }
            return menu;
        });
    }

    /** Kontextmenue und Doppelklick (Oeffnen) auf Liste bzw. Baum. */
    private final class PopupHandler extends MouseAdapter {

        private final boolean mForTree;

        PopupHandler(boolean forTree) {
            mForTree = forTree;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Checked on both press and release, since platforms differ in which of them is the
            // popup trigger.
            popup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            popup(e);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only left double-clicks in the list open objects; each selected object is opened in
            // turn, and the first error stops the loop and is reported.
            if (e.getClickCount() == 2 && !mForTree && SwingUtilities.isLeftMouseButton(e)) {
                try {
                    for (Benutzerobjekt bdo : mList.getSelectedValuesList()) {
                        BdoActionExecuter.getInstance().bearbeiten(bdo, mList);
                    }
                } catch (Exception ex) {
                    ErrorHandler.handle(ex, mList);
                }
            }
        }

        private void popup(MouseEvent e) {
            if (!e.isPopupTrigger()) {
                return;
            }
            JComponent source = mForTree ? mTree : mList;
            if (mForTree) {
                TreePath path = mTree.getPathForLocation(e.getX(), e.getY());
                if (path != null) {
                    // Right-clicking a tree node selects it first, so the menu and its actions
                    // refer to that node.
                    mTree.setSelectionPath(path);
                }
            } else {
                int index = mList.locationToIndex(e.getPoint());
                // Clicking an already selected row keeps a multiple selection; clicking any other
                // row replaces it.
                if (index >= 0 && !mList.isSelectedIndex(index)) {
                    mList.setSelectedIndex(index);
                }
            }
            JPopupMenu menu = getMenu(mForTree);
            // Empty menus are not shown.
            if (menu.getComponentCount() > 0) {
                menu.show(source, e.getX(), e.getY());
            }
        }
    }

    /** Knoten mit dem Anzeigenamen der Klasse bzw. dem Namen des Themas. */
    private static final class Node extends DefaultMutableTreeNode {

        private static final long serialVersionUID = 1L;

        Node(Object userObject) {
            super(userObject);
        }

        @Override
        public String toString() {
            Object o = getUserObject();
            // Class nodes show the manager's display name; any other user object is cast to
            // Benutzerobjekt and shows its name.
            return o instanceof Class<?> c ? BenutzerobjektVerwalter.getInstance().getNameFor(c)
                    : ((Benutzerobjekt) o).getName();
        }
    }
}
