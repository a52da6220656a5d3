package de.priletia.uis.xfw.util;

/** Function, die eine geprüfte Exception werfen darf. */
@FunctionalInterface
public interface ThrowingFunction<T, R, E extends Exception> {
	R execute(T t) throws E;
}
