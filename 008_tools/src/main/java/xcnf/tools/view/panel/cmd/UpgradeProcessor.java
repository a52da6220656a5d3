package xcnf.tools.view.panel.cmd;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;

/**
 * Upgrades a view's metadata (keys, tables, columns, view keys, properties) from its query, in one
 * transaction; logs each success and failure.
 */
public final class UpgradeProcessor {
  private static final Logger logger = LoggerFactory.getLogger(UpgradeProcessor.class);

  private final ViewContext viewContext;

  public UpgradeProcessor(final ViewContext viewContext) {
    this.viewContext = viewContext;
  }

  /** @throws UpgradeException the view has no query or its upgrade failed (nothing was changed) */
  public void upgradeView(final String viewName) throws UpgradeException {
    try {
      final Query query = new QueryBuilder(viewContext).buildQueryForView(viewName)
          .orElseThrow(() -> new IllegalArgumentException("view " + viewName + " has no query"));
      ViewContexts.applyInTransaction(viewContext, new UpgradeTask(viewContext, viewName, query));
      logger.info("view {} upgraded", viewName);
    }
    catch (final Exception failure) {
      logger.warn("upgrade of view {} failed", viewName, failure);
      throw failure instanceof final UpgradeException upgradeFailure ? upgradeFailure : new UpgradeException(failure);
    }
  }
}
