/*
 * Adds the bundle queries to the filtered key view, so their results are also checked against the
 * same type and predicate. holeAlleFuer filters the returned array, while holeRingFuer tests the
 * key it is given.
 */
package de.priletia.uis.xfw.schluessel;

import de.priletia.uis.fw.dienste.schluessel.Schluesselbund;
import de.priletia.uis.fw.dienste.schluessel.Schluesselbundliste;

import java.util.ArrayList;
import java.util.function.Predicate;

public class Teilschluesselbundliste<S extends Schluesselbund> extends Teilschluesselliste<S> implements Schluesselbundliste 
{
	
	public Teilschluesselbundliste( Schluesselbundliste liste, Class<S> type, Predicate<? super S> filter )
	{
		super(liste, type, filter);
	}
		
	public Schluesselbundliste getSchluesselliste() 
    {
    	return (Schluesselbundliste) super.getSchluesselliste();
    }
        
    public Schluesselbund[] holeAlleFuer( Schluesselbund einOberschluessel )
    {
    	return applyFilter(getSchluesselliste().holeAlleFuer(einOberschluessel));
    }
    
    public Schluesselbund holeRingFuer( Schluesselbund einSchluessel )
    {
    	// Tests the key that was passed in, not the ring that comes back; a key that fails the
    	// filter yields null.
    	return filter(einSchluessel)? getSchluesselliste().holeRingFuer(einSchluessel) : null;
    }  
    
    /**
     * Repeats the superclass's private array filter, typed for Schluesselbund.
     */
    private Schluesselbund[] applyFilter( Schluesselbund[] input )
    {
    	ArrayList<Schluesselbund> list = new ArrayList<Schluesselbund>( input.length );
    	for (Schluesselbund s : input) if (filter(s)) list.add(s);
    	return list.toArray( new Schluesselbund[ list.size() ] );
    }
	
}
