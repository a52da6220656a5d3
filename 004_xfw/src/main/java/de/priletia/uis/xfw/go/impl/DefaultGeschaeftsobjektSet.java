package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Standardimplementierung für Geschäftsobjektmenge, die auf
 * einem {@link Vector} basiert.
 * 
 * @param <G> Geschäftsobjekttyp
 *
 */
public class DefaultGeschaeftsobjektSet<G extends Geschaeftsobjekt> extends AbstractGeschaeftsobjektSet<G>
{
   private Vector<G> mElements;

   public DefaultGeschaeftsobjektSet()
   {
      // Default Vector capacity.
      this.init(new Vector<>()); // Standard-Objektkapazität
   }

   public DefaultGeschaeftsobjektSet(final int initialCapacity)
   {
      this.init(new Vector<>(initialCapacity));
   }

   public DefaultGeschaeftsobjektSet(final Collection<G> c)
   {
      this.init(c);
   }

   /**
    * A Vector passed in is used directly, so changes through the set and through the caller's
    * Vector affect each other. Other collections are copied.
    */
   public void init(final Collection<G> c)
   {
      // Einen Vector direkt übernehmen, sonst die Elemente in einen neuen Vector kopieren
      mElements = c instanceof Vector ? (Vector)c : new Vector<>(c);
   }

   @Override
   public final List<G> getAllList()
   {
      // Returns the internal Vector itself. The superclass's toList yields a copy.
      return mElements;
   }

   @Override
   public void deleteObj(final Geschaeftsobjekt deleteMe)
   {
      // Removes only the first equal element; nothing happens if none is found.
      mElements.remove(deleteMe);
   }

   @Override
   public void deleteAll()
   {
      mElements.clear();
   }

   @Override
   public void addObj(final G addMe)
   {
      mElements.add(addMe);
   }

   public void addAll(final Collection<? extends G> c)
   {
      mElements.addAll(c);
   }

   @Override
   public G createObj()
   {
      // Returns null here, so creating objects needs a subclass.
      return null; // Muss überdefiniert werden.
   }
}
