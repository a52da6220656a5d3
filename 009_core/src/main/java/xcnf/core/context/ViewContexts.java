package xcnf.core.context;

import java.util.concurrent.CancellationException;
import java.util.function.Function;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.Cancellable;
import xcnf.core.util.Lambdas;

/**
 * Transactions and user data of a {@link ViewContext}.
 */
public final class ViewContexts {

    /** Work that runs inside one transaction. */
    @FunctionalInterface
    public interface TransactionalTask<R> {
        R applyThrows(ViewContext viewContext) throws Exception;
    }

    /** Work that runs inside one transaction and may be cancelled. */
    @FunctionalInterface
    public interface CancellableTransactionalTask<R> {
        R apply(ViewContext viewContext, Cancellable cancellable) throws Exception;
    }

    /**
     * A function whose body runs in one transaction: committed when it returns, rolled back when it
     * throws or when its argument is a {@link Cancellable} that was cancelled meanwhile (then
     * {@link CancellationException}). Checked exceptions come back wrapped in IllegalStateException.
     */
    public abstract static class TransactionalFunction<T, R> implements Function<T, R> {
        private final ViewContext viewContext;

        protected TransactionalFunction(final ViewContext viewContext) {
            this.viewContext = viewContext;
        }

        public abstract R applyInTransaction(T argument) throws Exception;

        @Override
        public final R apply(final T argument) {
            return Lambdas.<T, R>rethrowFunction(value -> ViewContexts.applyInTransaction(viewContext, context -> {
                final R result = applyInTransaction(value);
                if (value instanceof final Cancellable cancellable && cancellable.isCancelled()) {
                    throw new CancellationException();
                }
                return result;
            })).apply(argument);
        }
    }

    private ViewContexts() {
    }

    /**
     * Runs the task in a transaction of the context, or inside the one the current thread is already
     * in. Commits when it returns, rolls back when it throws.
     */
    public static <R> R applyInTransaction(final ViewContext viewContext, final TransactionalTask<R> task) throws Exception {
        final TransactionStatus status = viewContext.getTransactionManager().getTransaction(TransactionDefinition.withDefaults());
        final R result;
        try {
            result = task.applyThrows(viewContext);
        } catch (final Throwable failure) {
            viewContext.getTransactionManager().rollback(status);
            throw failure;
        }
        viewContext.getTransactionManager().commit(status);
        return result;
    }

    /** For SwingWorkers: the task in one transaction; a cancel rolls back and raises CancellationException. */
    public static <R> Function<Cancellable, R> newCancellableTransactionalFunctionOf(final ViewContext viewContext,
            final CancellableTransactionalTask<R> task) {
        return new TransactionalFunction<>(viewContext) {
            @Override
            public R applyInTransaction(final Cancellable cancellable) throws Exception {
                return task.apply(viewContext, cancellable);
            }
        };
    }

    /** The Dienststelle the context was opened for. */
    public static String getDienststelleFor(final ViewContext viewContext) {
        final Object dienststelle = viewContext.getUserProperties().get(XCNFUserPropertyBuilder.DIENSTSTELLE);
        return dienststelle == null ? null : dienststelle.toString();
    }

    /** The number of the Dienststelle, null if none is given. */
    public static Integer getDienststelleNrFor(final ViewContext viewContext) {
        final String dienststelle = getDienststelleFor(viewContext);
        return dienststelle == null ? null : Integer.valueOf(dienststelle.trim());
    }

    /** The context's keylist of that name (XCNF_KEYLIST.SL_NAME). */
    public static <K, V> Keylist<K, V> getKeylist(final ViewContext viewContext, final String name) {
        return viewContext.getInstance(KeylistManager.class).getKeylist(name);
    }
}
