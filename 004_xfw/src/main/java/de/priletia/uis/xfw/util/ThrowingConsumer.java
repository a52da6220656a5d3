package de.priletia.uis.xfw.util;

/** Consumer, der eine geprüfte Exception werfen darf. */
@FunctionalInterface
public interface ThrowingConsumer<T, E extends Exception> {
	void execute(T t) throws E;
}
