/*
 * Every result from the wrapped list passes through filter(), which first checks that the element
 * is an instance of the given type and only then applies the predicate. Elements that fail become
 * null for single lookups and are dropped from arrays, which keep the wrapped list's order.
 */
package de.priletia.uis.xfw.schluessel;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.Schluesselliste;

import java.util.ArrayList;
import java.util.function.Predicate;

/** Beschreibt eine Teilliste von Schlüsseln einer Schlüsselliste, die von einem Filter erzeugt wird. Die Klasse kann wie eine Schlüsselliste benutzt werden, liefert aber
 *  nur Schlüssel zurück, die beim Filtern bestanden haben.  
 */
public class Teilschluesselliste<S extends Schluessel> implements Schluesselliste
{
   
    private final Schluesselliste mListe;
        
    private final Predicate<? super S> mFilter;
    
    private final Class<S> mType;
        
    public Teilschluesselliste( Schluesselliste liste, Class<S> type, Predicate<? super S> filter )
    {
    	this.mListe = liste;
    	this.mType = type;
        this.mFilter = filter;
    }
    
    public Schluesselliste getSchluesselliste() 
    {
    	return mListe;
    }
    
    public final Predicate<? super S> getFilter()
    {
        return mFilter;
    }
        
    public S hole( Object anId )
    {
    	// A null from the wrapped list gives null, because isInstance(null) is false and the
    	// predicate is never called.
    	Schluessel elem = getSchluesselliste().hole(anId);
    	return filter(elem)? mType.cast(elem) : null;
    }
    
    public Schluessel[] holeAlle() 
    {
        return applyFilter( getSchluesselliste().holeAlle() );
    }

    /**
     * Gives the same result as holeAlle(), in the wrapped list's holeAlle order.
     */
    public Schluessel[] holeAlleUnsortiert()
    {
        return holeAlle();
    }
        
    protected boolean filter( Schluessel s ) 
    {
    	// The type check comes first so that the cast cannot fail and the predicate only sees S
    	// values.
    	return mType.isInstance(s) && mFilter.test(mType.cast(s)); 
    }
    
    private Schluessel[] applyFilter( Schluessel[] input )
    {
    	// The result is sized to the elements kept; an empty input gives an empty array.
    	ArrayList<Schluessel> list = new ArrayList<Schluessel>( input.length );
    	for (Schluessel s : input) if (filter(s)) list.add(s);
    	return list.toArray( new Schluessel[ list.size() ] );
    }
    
}
