package xcnf.core.util;

import java.util.Optional;

/**
 * Searches the cause chain of throwables.
 */
public final class Throwables {

    private Throwables() {
    }

    public static boolean isCausedBy(final Throwable throwable, final Class<? extends Throwable> type) {
        return getCausalCause(throwable, type).isPresent();
    }

    /** The first throwable of the given type in the chain, starting with the throwable itself. */
    public static <T extends Throwable> Optional<T> getCausalCause(final Throwable throwable, final Class<T> type) {
        return com.google.common.base.Throwables.getCausalChain(throwable).stream().filter(type::isInstance).map(type::cast).findFirst();
    }
}
