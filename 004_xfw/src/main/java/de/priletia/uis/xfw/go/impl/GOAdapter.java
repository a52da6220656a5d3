package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Proxy-Klasse, die ein beliebiges Objekt in ein Geschäftsobjekt 
 * einwickeln kann, damit es immer als selbiges erscheint, unabhängig
 * davon, ob es schon eines war oder nicht.
 * Dadurch können beliebige Objekte verwendet werden, anstatt für
 * jede Applikation eine Wrapper-Klasse bilden zu müssen.
 *
 * @param <T> Das umhüllte Objekt
 */
public class GOAdapter<T> extends AbstractGeschaeftsobjekt
   {
   private final T mAdaptedObject;
   
   public GOAdapter(final T adaptedObject)
      {
      // Null is rejected, so equals and hashCode can delegate without null checks.
      mAdaptedObject = Objects.requireNonNull(adaptedObject);
      }
   
   /**
    * Das umhüllte Objekt liefern.
    * @return Das umhüllte Objekt
    */
   final public T getObject()
      {
      return this.mAdaptedObject;
      }

   /**
    * Only wrapped entities provide an identity; for any other object it is null.
    */
   @Override
   public Object getID()
      {
      // Wenn Entität: die ID vom "umhüllten" Objekt liefern
      if (this.mAdaptedObject instanceof FWEntitaet)
         return ((FWEntitaet)(this.mAdaptedObject)).getID();
      else
         return null; // Wenn keine ID vorhanden
      }

   /**
    * Zwei Adapter sind gleich, wenn die umhüllten Objekte gleich sind.
    * Dies gilt auch, wenn beide Adapter separat erzeugt wurden.
    * 
    * @param other andere Objekt.
    * @return Gleichheit.
    */
   @Override
   public boolean equals(final Object other)
      {
      // Referenzvergleich
      if (other == this)
         return true;
      
      // Compares the wrapped objects by equals, so separately created adapters around equal
      // objects match. An adapter never equals the bare wrapped object.
      return (other instanceof GOAdapter)
             &&
             this.mAdaptedObject.equals(((GOAdapter)other).mAdaptedObject);
      }
      
   /**
    * Liefert den Hashcode des umhüllten Objekts.
    * 
    * @return Hashcode.
    * @see #equals(java.lang.Object) 
    * @see Object#hashCode()
    */
   @Override
   public int hashCode()
      {
      // Kept consistent with equals, so adapters work as hash keys, e.g. in setAll's containsAll.
      return this.mAdaptedObject.hashCode();
      }
   
   /**
    * Elementsatz in {@link GOAdapter}-Objekte wrappen.
    * 
    * @param <T> Elementtyp
    * @param objects Zu umhüllende Elemente.
    * @return Liste umhüllter Objekte.
    */
   @SuppressWarnings("unchecked")
   public static <T> List<GOAdapter<T>> adapt(final Collection<? extends T> objects)
      {
      // Creates new adapters on every call. They still equal earlier ones around the same objects.
      final List<GOAdapter<T>> result = new ArrayList<>(objects.size());
      
      for (final T object : objects)
         result.add(new GOAdapter(object));
      
      return result;
      }
   
   /**
    * Elementsatz in {@link GOAdapter}-{@link List} wrappen.
    * 
    * 
    * @param <T>      Elementtyp
    * @param objects  Zu umhüllende Elemente.
    * @param objectClass Klasse der Elemente
    * @return Liste umhüllter Objekte.
    */
   @SuppressWarnings("unchecked")
   public static <T> List<GOAdapter<T>> adapt(final Object[] objects, final Class<T> objectClass)
      {
      final List<GOAdapter<T>> result = new ArrayList<>(objects.length);
      
      // A null element throws NullPointerException from the constructor.
      for (final Object object : objects)
         result.add(new GOAdapter(object));
      
      return result;
      }
   
   /**
    * Ausgepackte Objekt-{@link List} von entsprechender Sammlung umhüllter Objekte bilden
    * 
    * 
    * @param <T>     Elementtyp
    * @param goList  Sammlung umhüllter Objekte
    * @return        Liste der ausgepackten Objekte
    */
   public static <T> List<T> extract(final Collection<GOAdapter<T>> goList)
      {
      final List<T> result = new ArrayList<>(goList.size());
      
      // Keeps the order of the collection's iteration.
      for (final GOAdapter<T> go : goList)
         result.add(go.getObject());
      
      return result;
      }
   
   /**
    * Ausgepackte Objekt-{@link List} von entsprechendem {@link GeschaeftsobjektSet} umhüllter Objekte bilden
    * 
    * 
    * @param <T>     Elementtyp
    * @param goSet   Menge umhüllter Objekte
    * @return        Liste der ausgepackten Objekte
    */
   public static <T> List<T> extract(final GeschaeftsobjektSet<GOAdapter<T>> goSet)
      {
      final List<T> result = new ArrayList<>(goSet.size());
      
      // Order follows the set's iterator.
      for (final GOAdapter<T> go : goSet)
         result.add(go.getObject());
      
      return result;
      }
   }
