package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;

import java.util.Collection;
import java.util.List;

/**
 * Spezialisierte Geschaeftsojektmenge fuer beliebige
 * Schluessel. Die Schluessel muessen zur Klasse passen.
 *
 */
public class SchluesselSet<S extends Schluessel> extends DefaultGeschaeftsobjektSet<GOAdapter<S>>
{
   /**
    * Erzeugt ein leeres Set.
    */
   public SchluesselSet()
   {
   }

   /**
    * Erzeugt das Set mit den Schluesseln aus dem angegebenen Array.
    */
   public SchluesselSet (Schluessel[] array, Class<S> schluesselClass)
   {
      // Each key is wrapped in a GOAdapter against schluesselClass; the keys must fit that class.
      super (GOAdapter.adapt(array, schluesselClass));
   }
	
   /**
    * Erzeugt das Set mit den Schluesseln aus der angegebenen Liste.
    */
   public SchluesselSet(List<? extends S> list)
   {
      super (GOAdapter.adapt(list));
   }
	
   /**
    * Extrahiert alle Schluessel des Sets als Liste.
    */
   public final List<S> toSchluesselList ()
   {
      // Unwraps the GOAdapter elements back into their keys, in set order.
      return GOAdapter.extract(this);
   }

   public void addSchluessel (S schluessel)
   {
      // Each key gets its own GOAdapter before it is added.
      addObj(new GOAdapter<>(schluessel));
   }

   public void addAllSchluessel (Collection<? extends S> schluessel)
   {
      addAll(GOAdapter.adapt(schluessel));
   }
}
