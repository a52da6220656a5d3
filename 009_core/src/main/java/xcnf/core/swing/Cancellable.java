package xcnf.core.swing;

/**
 * Background work asks this whether the user cancelled it.
 */
@FunctionalInterface
public interface Cancellable {
    boolean isCancelled();
}
