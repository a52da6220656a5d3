package de.priletia.uis.xfw.util;

/** Runnable, das eine geprüfte Exception werfen darf. */
@FunctionalInterface
public interface ThrowingRunnable<E extends Exception> {
	void execute() throws E;
}
