/*
 * Runs the SQL of the annotations named before or after. Each one is resolved against the
 * context's properties and the same annotation list, so its placeholders and param defaults are
 * filled.
 */
package xcnf.core.view.query;

import java.sql.SQLException;
import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

/**
 * Runs the SQL of a query's "before" and "after" annotations.
 */
public final class ActionExecutor {
    private final ViewContext context;
    private final List<Annotation> annotations;

    private ActionExecutor(final ViewContext context, final List<Annotation> annotations) {
        this.context = context;
        this.annotations = annotations;
    }

    public static ActionExecutor of(final ViewContext context, final List<Annotation> annotations) {
        return new ActionExecutor(context, annotations);
    }

    public void executeBeforeAction() {
        execute("before");
    }

    public void executeAfterAction() {
        execute("after");
    }

    /** @throws IllegalStateException the SQL failed */
    private void execute(final String name) {
        // Annotations run in parsed order; several with the same name each run, and the first
        // failure stops the rest.
        for (final Annotation annotation : annotations) {
            if (name.equals(annotation.name())) {
                final ViewQuery action = ViewQueries.resolveQueryParameters(context, annotations, annotation.value());
                try {
                    SqlExecutor.executeCmd(context, action.getSQL(), action.getBindings().toArray());
                } catch (final SQLException exc) {
                    // The checked SQLException is wrapped together with the action name and the
                    // resolved SQL text, so callers need not declare it.
                    throw new IllegalStateException(name + " action failed: " + action.getSQL(), exc);
                }
            }
        }
    }
}
