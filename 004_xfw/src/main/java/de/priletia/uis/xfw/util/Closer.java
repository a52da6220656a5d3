package de.priletia.uis.xfw.util;

import java.io.Closeable;
import java.io.IOException;

/** Schließt still. */
public final class Closer {
	private Closer() {
	}

	/**
	 * A null argument is skipped and an IOException from close is ignored; other exceptions
	 * propagate.
	 */
	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
				// still
			}
		}
	}
}
