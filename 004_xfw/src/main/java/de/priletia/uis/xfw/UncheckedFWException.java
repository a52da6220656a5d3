/*
 * Wraps a checked FWException in an unchecked exception so it can pass through code that cannot
 * declare it, reusing the wrapped exception's message.
 */
package de.priletia.uis.xfw;

import de.priletia.uis.fw.FWException;

public class UncheckedFWException extends RuntimeException {

	private static final long serialVersionUID = -5486950326733092869L;

	public UncheckedFWException(FWException cause) {
		super(cause.getMessage(), cause);
	}

	public static UncheckedFWException of(String text) {
		return new UncheckedFWException(new FWException(text));
	}
	public static UncheckedFWException of(String text, Throwable cause) {
		return new UncheckedFWException(new FWException(text, cause));
	}
	
	/**
	 * The cast holds because the only constructor stores an FWException as cause.
	 */
	@Override
	public FWException getCause() {
		return (FWException) super.getCause();
	}
}
