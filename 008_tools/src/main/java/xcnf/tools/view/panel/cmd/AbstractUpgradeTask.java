/*
 * Upgrades one stored view definition inside a transaction. applyThrows runs the before-actions
 * chosen by the query's annotations, hands over to the subclass's upgrade, and then runs the
 * after-actions. The protected helpers serve subclasses: one reads column metadata by running the
 * query's no-data select through an extractor the subclass supplies, and the others rewrite
 * columns of the view's own XCNF_VIEW row. The helpers use the context given to the constructor,
 * while upgrade receives the context passed to applyThrows.
 */
package xcnf.tools.view.panel.cmd;

import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.query.ActionExecutor;

/**
 * upgrade sub task.
 */
abstract class AbstractUpgradeTask implements ViewContexts.TransactionalTask<Void> {

    private final ViewContext viewContext;
    private final String viewName;
    private final Query query;

    AbstractUpgradeTask(ViewContext viewContext, String viewName, Query query) {
        this.viewContext = viewContext;
        this.query = query;
        this.viewName = viewName;
    }

    public final ViewContext getViewContext() {
        return viewContext;
    }

    public final String getViewName() {
        return viewName;
    }

    public final Query getQuery() {
        return query;
    }

    @Override
    public Void applyThrows(ViewContext viewContext) throws UpgradeException {
        // Before and after actions come from the query's annotations; the finally block makes the
        // after action run even when upgrade throws.
        final ActionExecutor actionExecutor = ActionExecutor.of(viewContext, query.getAnnotations());
        actionExecutor.executeBeforeAction();
        try {
            upgrade(viewContext);
        } finally {
            actionExecutor.executeAfterAction();
        }
        return null;
    }

    /**
     * Upgrade implementation function. To be implemented by
     * sub-classes.
     *
     * @param viewContext context for upgrade
     * @throws UpgradeException upgrade exception
     */
    protected abstract void upgrade(ViewContext viewContext) throws UpgradeException;

    protected final SqlMetaData getSqlMetaData(XCNFDataSource dataSource) {
        // The select returns no rows, so only result-set metadata reaches the extractor; each
        // subclass decides how that metadata becomes SqlMetaData.
        return new JdbcTemplate(dataSource).query(getQuery().noDataSelectSql(), createToSqlMetaDataExtractor(dataSource));
    }

    protected abstract AbstractToSqlMetaDataExtractor createToSqlMetaDataExtractor(XCNFDataSource dataSource);

    protected final void upgradeContainsWhere() throws SQLException {
        // A query without a where clause stores null rather than a false value, so CONTAINS_WHERE
        // is set only for queries that contain one.
        SqlExecutor.executeCmd(viewContext, "update XCNF_VIEW set CONTAINS_WHERE=? where VIEW_NAME=?",
                new Object[]{SqlTools.toUniversalBooleanValue(query.containsWhere() ? Boolean.TRUE : null), viewName});
    }

    protected final void upgradeViewKeys(String viewKeys) throws SQLException {
        SqlExecutor.executeCmd(viewContext, "update xcnf_view set view_keys=? where view_name=?", new Object[]{viewKeys, viewName});
    }

    /**
     * Appends the count and then each index, each preceded by a space: {3, 5} gives " 2 3 5" and
     * an empty array gives " 0".
     */
    protected static void addIndizes(StringBuilder keyBuilder, int[] indizes) {
        keyBuilder.append(' ').append(indizes.length);
        for (Integer indize : indizes) {
            keyBuilder.append(' ').append(indize);
        }
    }

    // keeps the option bits of the stored properties and recomputes the other bits from the non-dynamic property types
    protected final void upgradeProperties() throws SQLException {
        // (0-m)-1 equals the bitwise complement of m, so the second BITAND keeps only the
        // non-option bits of the summed distinct property types, and null properties count as 0.
        // With a hypothetical mask 12, stored 13 and type sum 3: 13 AND 12 = 12, NOT 12 AND 3 = 3,
        // result 15. Because of distinct, equal type values add only once.
        SqlExecutor.executeCmd(viewContext,
                "update xcnf_view v set properties=(" +
                        "BITAND(cast(? as INTEGER),coalesce(cast(properties as INTEGER),0))" +
                        "+BITAND((0-cast(? as INTEGER))-1,(select coalesce(cast(sum(distinct type) as INTEGER),0) from xcnf_property p where p.view_name=v.view_name and coalesce(dynamic,0)=0)))" +
                        " where view_name=?",
                new Object[]{ViewProperties.OPTIONS_MASK, ViewProperties.OPTIONS_MASK, viewName});
    }

}
