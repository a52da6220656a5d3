package xcnf.core.util;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * Turns lambdas that throw checked exceptions into plain functional interfaces: a checked
 * exception comes out wrapped in an IllegalStateException.
 */
public final class Lambdas {

    /** A function that may throw. */
    @FunctionalInterface
    public interface ThrowingFunction<T, R> {
        R apply(T argument) throws Exception;
    }

    /** A consumer that may throw. */
    @FunctionalInterface
    public interface ThrowingConsumer<T> {
        void accept(T argument) throws Exception;
    }

    /** An int function that may throw. */
    @FunctionalInterface
    public interface ThrowingIntFunction<R> {
        R apply(int argument) throws Exception;
    }

    private Lambdas() {
    }

    public static <T, R> Function<T, R> rethrowFunction(final ThrowingFunction<T, R> function) {
        return argument -> {
            try {
                return function.apply(argument);
            } catch (final RuntimeException exc) {
                throw exc;
            } catch (final Exception exc) {
                throw new IllegalStateException(exc);
            }
        };
    }

    /** Same as {@link #rethrowFunction}. */
    public static <T, R> Function<T, R> uncheck(final ThrowingFunction<T, R> function) {
        return rethrowFunction(function);
    }

    public static <T> Consumer<T> rethrowConsumer(final ThrowingConsumer<T> consumer) {
        final Function<T, Void> function = rethrowFunction(argument -> {
            consumer.accept(argument);
            return null;
        });
        return function::apply;
    }

    public static <R> IntFunction<R> rethrowIntFunction(final ThrowingIntFunction<R> function) {
        final Function<Integer, R> boxed = rethrowFunction(function::apply);
        return boxed::apply;
    }
}
