package xcnf.tools.view.panel.cmd;

import com.google.common.base.Strings;

import java.util.Optional;

import xcnf.core.context.ViewContext;

/**
 * Makes the {@link Query} of a view (its XCNF_VIEW query text) or of a query text.
 */
final class QueryBuilder {
  private final ViewContext viewContext;

  QueryBuilder(final ViewContext viewContext) {
    this.viewContext = viewContext;
  }

  /** Empty if there is no such view or it has no query. */
  Optional<Query> buildQueryForView(final String viewName) {
    return viewContext.getJdbcTemplate()
        .queryForList("select VQ2||VQ3||VQ4||VQ5||VQ1 from XCNF_VIEW where VIEW_NAME=?", String.class, viewName)
        .stream().findFirst().flatMap(this::toQuery);
  }

  /** Empty for an empty template. */
  Optional<Query> toQuery(final String queryTemplate) {
    return Strings.isNullOrEmpty(queryTemplate) ? Optional.empty() : Optional.of(new Query(viewContext, queryTemplate));
  }
}
