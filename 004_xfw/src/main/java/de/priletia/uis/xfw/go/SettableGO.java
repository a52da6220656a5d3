/*
 * Declares setFrom, which takes an object of the bounded type G.
 */
package de.priletia.uis.xfw.go;

public interface SettableGO<G extends Geschaeftsobjekt>
{
	void setFrom( final G go );
}
