package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.UncheckedFWException;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

/**
 * Erzeugt {@link GeschaeftsobjektRowAdapter} per Reflection über den Konstruktor
 * {@code (Geschaeftsobjekt, Object)} der angegebenen Klasse.
 */
public final class GeschaeftsobjektRowAdapterFactory<G extends Geschaeftsobjekt>
    implements GeschaeftsobjektViewControllerFactory<G>
{
    private final Class<? extends GeschaeftsobjektRowAdapter<? super G>> mRowAdapterClass;
    private final Object mInitParameter;
            
    private final Constructor<? extends GeschaeftsobjektRowAdapter<? super G>> mConstructor;
    
    /**
     * Konstruktor, equivalent zu {@link #GeschaeftsobjektRowAdapterFactory(Class, Object)}
     * {@code (rowAdapterClass, null)}.
     *
     * @param   rowAdapterClass  Klasse, die eine {@link GeschaeftsobjektRowAdapter} implementiert,
     *                           die für ein Geschaeftsobjekt instanziiert werden soll
     *
     * @throws  NullPointerException  falls <code>rowAdapterClass == null</code>
     */
    public GeschaeftsobjektRowAdapterFactory(
            Class<? extends GeschaeftsobjektRowAdapter<? super G>> rowAdapterClass)
    {
        this(rowAdapterClass, null);
    }
    
    /**
     * Konstruktor, nimmt eine Klasse entgegen, die ein {@link GeschaeftsobjektRowAdapter}
     * implementiert. Diese {@link Class} muss einen Konstruktor besitzen, der ein
     * {@link Geschaeftsobjekt} und einen die {@link GeschaeftsobjektRowAdapter} eindeutig
     * konfigurierenden Wert (oder <code>null</code>) als Parameter erwartet.
     *
     * @param   rowAdapterClass  Klasse, die eine {@link GeschaeftsobjektRowAdapter} implementiert,
     *                           die eindeutig konfiguriert ein Geschaeftsobjekt instanziiert werden
     *                           soll
     * @param   initParameter    Wert, der die Konfiguration der
     *                           {@code GeschaeftsobjektRowAdapter} erlaubt, oder <code>null</code>
     *
     * @throws  NullPointerException  falls <code>rowAdapterClass == null</code>
     */
    public GeschaeftsobjektRowAdapterFactory(
            Class<? extends GeschaeftsobjektRowAdapter<? super G>> rowAdapterClass,
            Object initParameter)
    {
        mRowAdapterClass = Objects.requireNonNull(rowAdapterClass);
        mInitParameter = initParameter;
        
        final Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = Geschaeftsobjekt.class;
        parameterTypes[1] = Object.class;
        try {
            // The constructor is looked up once, so a class without a public constructor declared
            // exactly as (Geschaeftsobjekt, Object) fails when the factory is built. A constructor
            // taking a subtype does not match.
            mConstructor = mRowAdapterClass.getConstructor(parameterTypes);
        }
        catch (NoSuchMethodException exc)
        {
            throw UncheckedFWException.of(
                    "Problem bei Erzeugung einer Instanz f\u00fcr Klasse: " + rowAdapterClass,
                    exc);
        }
    }
    
    /**
     * Liefert die Klasse, die ein {@link GeschaeftsobjektRowAdapter} implementiert.
     *
     * @return  Klasse, die ein {@link GeschaeftsobjektRowAdapter} implementiert
     */
    public Class<? extends GeschaeftsobjektRowAdapter<? super G>> getRowAdapterClass()
    {
        return mRowAdapterClass;
    }
    
    // Implementierung der Schnittstelle GeschaeftsobjektViewControllerFactory<G>
    // --------------------------------------------------------------------------------------------
    
    /**
     * {@inheritDoc}
     *
     * @throws  UncheckedFWException  Wenn zum Beispiel kein Zugriff auf Konstruktor der Klasse,
     *                                die einen {@link GeschaeftsobjektRowAdapter} implementiert,
     *                                besteht
     */
    public GeschaeftsobjektRowAdapter<? super G> createGeschaeftsobjektViewController(
            G go,
            boolean editable)
    {
        try
        {
            Object[] initargs = new Object[2];
            initargs[0] = go;
            // The same init parameter, possibly null, is passed to every adapter this factory
            // creates.
            initargs[1] = mInitParameter;
            return mConstructor.newInstance(initargs);
        }
        catch (Exception exc)
        {
            // Exceptions thrown inside the adapter constructor arrive wrapped in
            // InvocationTargetException and are unwrapped here. Errors and unchecked exceptions
            // are rethrown unchanged, and only checked causes are wrapped in UncheckedFWException.
            Throwable cause = exc instanceof InvocationTargetException
                    ? exc.getCause() : (Throwable) exc;
            if (cause instanceof Error)
                throw (Error) cause;
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            throw UncheckedFWException.of(
                    "Problem bei Erzeugung einer Instanz f\u00fcr Klasse: " + mRowAdapterClass,
                    cause);
        }
    }
}
