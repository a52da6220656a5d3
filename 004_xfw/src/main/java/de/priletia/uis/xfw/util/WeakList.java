/*
 * Keeps weak references to distinct objects compared by identity (==, not equals); references
 * whose objects were collected are purged on remove and isEmpty.
 */
package de.priletia.uis.xfw.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Liste, die ihre Elemente nur schwach referenziert; eingesammelte Elemente fallen heraus. */
public class WeakList<T> {
	private final List<WeakReference<T>> mList = new ArrayList<>();

	public void addIfNotContained(T t) {
		if (!contains(t)) {
			mList.add(new WeakReference<>(t));
		}
	}

	public void remove(Object o) {
		mList.removeIf(r -> r.get() == null || r.get() == o);
	}

	public boolean isEmpty() {
		// Purging first means elements already collected do not count.
		mList.removeIf(r -> r.get() == null);
		return mList.isEmpty();
	}

	private boolean contains(T t) {
		return mList.stream().anyMatch(r -> r.get() == t);
	}
}
