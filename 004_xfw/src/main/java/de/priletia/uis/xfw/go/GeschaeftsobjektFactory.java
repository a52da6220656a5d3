/*
 * Supplies new business objects of one type through a single no-argument method.
 */
package de.priletia.uis.xfw.go;

/** Erzeugt neue Geschäftsobjekte. */
@FunctionalInterface
public interface GeschaeftsobjektFactory<G extends Geschaeftsobjekt>
{
    G createGeschaeftsobjekt();
}
