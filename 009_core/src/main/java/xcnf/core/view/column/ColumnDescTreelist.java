package xcnf.core.view.column;

/**
 * A keylist column whose keylist is edited as a tree (the tree editor names the parent column).
 */
public class ColumnDescTreelist extends ColumnDescKeylist {
}
