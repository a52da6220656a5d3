/*
 * Reads and writes one property of a container object by reflection, deriving the method names
 * from the filter item's access name. Reading uses a public no-argument get or is method. Writing
 * uses a public set method that takes the value, or, for array-typed properties, an index and one
 * element. Each method is looked up on first use and cached in the instance, and setters may also
 * be matched through a few broader parameter types. Exceptions thrown inside the invoked methods
 * are unwrapped and rethrown as they are.
 */
package de.priletia.uis.xfw.gui.tree;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * Zugriff auf die Daten eines Objekts per Reflection.
 * Es wird kombiniert aus den Accessnamen und dem aktuellen Objekt
 */
public final class FilterItemDataAccess {

	/*
	 * Innere Klassenmerkmale
	 */

	private final Object mContainer;
	private final FilterItem mFilterItem;

	/**
	 * Lookups are cached on first use and stay null until then; once set, each one is returned
	 * whatever argument its lookup is later called with.
	 */
	private Method mGetter;
	private Method mSetter;
	private Method mSetterForArray;

	/**
	 * These broader parameter types are tried in this order when no setter takes the exact
	 * property type; the first one that is a strict supertype and has a matching setter wins.
	 */
	private static Class<?>[] ADDITIONAL_SUPPORTED_BASE_TYPES = {
		Number.class,
		Schluessel.class,
		Date.class
	};

	public FilterItemDataAccess(FilterItem filterItem, Object container) {
		mContainer = container;
		mFilterItem = filterItem;				
	}

	/*
	 * Zugriffsoperationen
	 */

	public Object getData() throws NoSuchMethodException, Exception {
		final Method getter = getGetter();
		try {
			// Method.invoke accepts a null argument array for a method without parameters.
			return getter.invoke(mContainer, (Object[])null);
		}
		catch (InvocationTargetException ex) {
			handle(ex);
			// handle always throws, so this return only satisfies the compiler.
			return null;
		}
	}

	public Class<?> getDataType() throws NoSuchMethodException {
		final Method getter = getGetter();
		return getter.getReturnType();
	}

	public void setData(Object object) throws NoSuchMethodException, Exception {
		final Class<?> dataType = getDataType();
		try {
			// An array-typed property is written element by element through set<name>(int,
			// component), index 0 to length-1. Array.getLength throws IllegalArgumentException if
			// object is not an array.
			if (dataType.isArray() == true) {
				final Class<?> componentType = dataType.getComponentType();
				final Method setter = getSetterForArray(componentType);
				final int len = Array.getLength(object);
				for (int i = 0; i < len; i++) {
					final Object item = Array.get(object, i);
					setter.invoke(mContainer, i, item);
				}
			}
			else {
				final Method setter = getSetter(dataType);
				setter.invoke(mContainer, object);
			}
		}
		catch (InvocationTargetException ex) {
			handle(ex);
		}
	}

	/**
	 * Writes one element through the indexed setter; the getter must return an array type so that
	 * a component type exists.
	 */
	public void setData(Object object, int index) throws NoSuchMethodException, Exception {

		final Class<?> dataType = getDataType();
		final Class<?> componentType = dataType.getComponentType();
		final Method setter = getSetterForArray(componentType);
		try {
			setter.invoke(mContainer, index, object);
		}
		catch (InvocationTargetException ex) {
			handle(ex);
		}
	}

	/*
	 * Helfer
	 */

	private Method getGetter() throws NoSuchMethodException {
		if (mGetter != null) return mGetter;
		final Class<?> container = mContainer.getClass();
		// 1) Standard get-Muster
		String methodName1 = "get" + mFilterItem.getAccessName();
		try {
			// getMethod finds only public methods, inherited ones included.
			mGetter = container.getMethod(methodName1, (Class[])null);
			return mGetter;
		}
		catch (NoSuchMethodException ex1) {
		}
		// 2) Standard is-Muster (Boolean)
		String methodName2 = "is" + mFilterItem.getAccessName();
		try {
			mGetter = container.getMethod(methodName2, (Class[])null);
			return mGetter;
		}
		catch (NoSuchMethodException ex2) {
		}
		// Fehleranzeige
		throw new NoSuchMethodException("Methode nicht gefunden: " + container.getName() + "." + methodName1);
	}

	private Method getSetter(Class<?> dataClazz) throws NoSuchMethodException {
		if (mSetter != null) return mSetter;
		final Class<?> container = mContainer.getClass();
		// 1) Standard set-Muster
		String methodName1 = "set" + mFilterItem.getAccessName();
		try {
			mSetter = container.getMethod(methodName1, dataClazz);
			return mSetter;
		}
		catch (NoSuchMethodException ex) {
		}
		// 2) Versuche es mit erweiterten Klassen
		for (Class<?> additionalClazz : ADDITIONAL_SUPPORTED_BASE_TYPES) {
			// Example: a getter returning Integer with no setX(Integer) leads to a try of
			// setX(Number). Number itself or a primitive type gets no fallback, because equals or
			// isAssignableFrom fails.
			if (additionalClazz.equals(dataClazz) == false && additionalClazz.isAssignableFrom(dataClazz) == true) {
				try {
					mSetter = container.getMethod(methodName1, additionalClazz);
					return mSetter;
				}
				catch (NoSuchMethodException ex) {
				}
			}
		}
		// Fehleranzeige
		throw new NoSuchMethodException("Methode nicht gefunden: " + container.getName() + "." + methodName1);
	}

	private Method getSetterForArray(Class<?> dataClazz) throws NoSuchMethodException {
		if (mSetterForArray != null) return mSetterForArray;
		final Class<?> container = mContainer.getClass();
		// 1) Standard set-Muster mit Index
		String methodName1 = "set" + mFilterItem.getAccessName();
		try {
			mSetterForArray = container.getMethod(methodName1, Integer.TYPE, dataClazz);
			return mSetterForArray;
		}
		catch (NoSuchMethodException ex) {
		}
		// 2) Versuche es mit erweiterten Klassen
		for (Class<?> additionalClazz : ADDITIONAL_SUPPORTED_BASE_TYPES) {
			if (additionalClazz.equals(dataClazz) == false && additionalClazz.isAssignableFrom(dataClazz) == true) {
				try {
					mSetterForArray = container.getMethod(methodName1, Integer.TYPE, additionalClazz);
					return mSetterForArray;
				}
				catch (NoSuchMethodException ex) {
				}
			}
		}
		throw new NoSuchMethodException("Methode nicht gefunden: " + container.getName() + "." + methodName1);
	}

	/**
	 * Hilfe, damit bei Programmfehlern sauber Exceptions geflogen kommen
	 */
	private void handle(InvocationTargetException ex) throws Exception {
		// The cause of the wrapper is rethrown unchanged, so callers see the invoked method's own
		// exception. Only a null cause, or one that is neither Error nor Exception, lets the
		// wrapper itself escape.
		final Throwable target = ex.getCause();
		if (target instanceof Error)  {
			throw (Error)target;
		}
		if (target instanceof RuntimeException)  {
			throw (RuntimeException)target;
		}
		if (target instanceof Exception)  {
			throw (Exception)target;
		}
		throw ex;
	}

}
