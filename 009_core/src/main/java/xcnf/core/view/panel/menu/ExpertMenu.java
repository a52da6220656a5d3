/*
 * Adds an Experte submenu with two items that show, through StdFunc.showText, the view's SQL and a
 * line per column. The texts are read from the ViewDesc when an item is chosen, not when the menu
 * is built.
 */
package xcnf.core.view.panel.menu;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;

/** Expert information on the view: its query and its columns. */
public record ExpertMenu() implements ContextMenuEntry {

    public static ExpertMenu of() {
        return new ExpertMenu();
    }

    @Override
    public void addTo(final JComponent menu, final ViewPanel panel) {
        final ViewDesc desc = panel.getViewDesc();
        final JMenu expert = new JMenu("Experte");
        final JMenuItem query = new JMenuItem("Abfrage");
        // The user where term and sort list are appended as clauses only when set, e.g. the query,
        // then a line "where x=1", then "order by name".
        query.addActionListener(event -> StdFunc.showText(panel, desc.getViewName(), desc.getQuery()
                + (desc.getUsrWhere() == null ? "" : "\nwhere " + desc.getUsrWhere())
                + (desc.getSortList() == null ? "" : "\norder by " + desc.getSortList())));
        final JMenuItem columns = new JMenuItem("Spalten");
        columns.addActionListener(event -> {
            final StringBuilder text = new StringBuilder();
            for (final AbstractColumnDesc column : desc.getColumnDescs()) {
                // One line per column: name, label, descriptor class, SQL expression, and a
                // writeable mark only for writeable columns.
                text.append(column.getColumnName()).append(" (").append(column.getColumnLabel()).append("): ")
                        .append(column.getClass().getSimpleName()).append(", ").append(column.getSqlExpression())
                        .append(column.isWriteable() ? ", schreibbar\n" : "\n");
            }
            StdFunc.showText(panel, desc.getViewName(), text.toString());
        });
        expert.add(query);
        expert.add(columns);
        menu.add(expert);
    }
}
