package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**  
 * Abstrakte Oberklasse für Geschäftsobjektmenge.
 *
 * @param <G> Geschäftsobjekttyp
 */
public abstract class AbstractGeschaeftsobjektSet<G extends Geschaeftsobjekt> implements GeschaeftsobjektSet<G>
   {
   @Override
   public final List<G> toList()
      {
      // Returns a copy: callers may change it, and setAll can iterate it while deleting from the
      // set.
      return new ArrayList<>(this.getAllList());
      }

   /**
    * Objekt {@code o} löschen. 
    * Implementierung i.A. mit {@link List#remove(java.lang.Object) } unter Einhaltung der von dort bekannten Vereinbarungen.
    *
    * @param o Das zu löschende Objekt
    */   
   @Override public abstract         void  deleteObj(       Geschaeftsobjekt o         );  

   /**
    * Standard-Implementierung, wirft eine <CODE>UnsupportedOperationException</CODE>.
    * Überschreiben, falls sinnvoll!
    */   
   @Override public   void             deleteAll()           { throw new UnsupportedOperationException(); } 
   
   @Override public abstract         void  addObj(       G insertAfterMe );   

   @Override public abstract          G  createObj(               ); 

   @Override public abstract         List <G>  getAllList(        );   

   /**
    * Die Standardimplementierung liefert die mittels {@link #getSorted(boolean)} sortierte
    * Liste.<BR>
    * Bei Bedarf dennoch, anderweitige Liste liefern!
    * 
    * @return Liste
    * @see #getAllList() 
    * @see #getSorted(boolean) 
    */
   @Override 
   public List<G> getExportList() // Overwrite if needed
      { return this.getSorted(false); }

   /**
    * Unsupported by default; sets that track deleted objects must override.
    */
   @Override public List<G> getDeleted() { throw new UnsupportedOperationException(); }
   
   /**
    * {@inheritDoc}<BR>
    * Neuimplementierung kompatibel zur Implementierung von {@link List}:
    * Die per {@link #getAllList()} bezogene Liste wird zum Iterieren
    * herangezogen und das Resultat in ein {@link Enumeration}-Objekt
    * eingepackt.
    * 
    * @return Aufzählung aller Elemente der Sammlung.
    * @see #getAllList()
    */
   @Override 
   public final Enumeration<G> elements()
      {
      // The enumeration walks the live list iterator, so changing the set while enumerating
      // behaves as that iterator does.
      return new MyEnumeration<>(this.iterator());
      }

   /**
    * Wie {@link #getAllList()}.{@link List#iterator()}.
    * @return Iterator.
    */
   @Override
   public Iterator<G> iterator()
      {
      return getAllList().iterator();
      }

   /**
    * Element an der Stelle {@code index} liefern.
    * 
    * @param   index Stelle (ab 0).
    * @return  Gefundendes Element.
    * @throws  IndexOutOfBoundsException falls die angegebene Position nicht gefunden werden konnte.
    */
   @Override
   public G elementAt(final int index)
      {
      // Bounds as in List.get: a negative index, or one at or above size(), throws
      // IndexOutOfBoundsException.
      return getAllList() // Liste bzw. Listenkompatibles Objekt holen
             .get(index); // Schnelle Elementauswahl
      }

   /**
    * Element an der Stelle {@code index} liefern.
    * 
    * @param   index Stelle (ab 0).
    * @return  Gefundendes Element.
    * @throws  IndexOutOfBoundsException falls die angegebene Position nicht gefunden werden konnte.
    * @see #elementAt(int) 
    */
   @Override
   public final G get(final int index)
      {
      return this.elementAt(index);
      }

   /**
    * {@inheritDoc}<BR>
    * Die Implementierung erfolgt effizient über
    * <PRE>
    *    return getAllList().isEmpty(); 
    * </pre>
    * 
    *  
    * @return {@code true}, wenn leer.
    */
   @Override
   public boolean isEmpty()
      {
      return getAllList().isEmpty();
      }

   /**
    * {@inheritDoc}<BR>
    * Die Implementierung erfolgt effizient über
    * <PRE>
    *    return getAllList().contains(obj);
    * </pre>
    * 
    * @param  obj Geschäftsobjekt.
    * @return {@code true}, wenn unter den Elementen gefunden.
    */
   @Override
   public boolean contains(final Geschaeftsobjekt obj)
      {
      return getAllList().contains(obj);
      }
   
   /**
    * {@inheritDoc}<BR>
    * Die Implementierung erfolgt effizient über
    * <PRE>
    *    return getAllList().size();
    * </pre>
    * 
    * @return Anzahl relevanter Elemente.
    */
   @Override
   public int size()
      {
      return getAllList().size();
      }

   // Vorgänge, welche das Set mengenmäßig betreffen:
   
   /**
    * Liste mittels Vergleich als neue Gesamtliste setzen und
    * unveränderte Objekte beibehalten.
    * Die neue Liste wird damit zur Vergleichsmenge, was dann nach fehlenden
    * Elementen zu löschen und nach neuen hinzuzufügen gilt. Jedes 
    * nicht betroffene Element wird dabei beibehalten, ohne es nachzubilden.
    * 
    * @param list neue Liste.
    **/
   public final void setAll(final List<? extends G> list)
   {
      // Ignores order: a list with the same elements in any order leaves the set untouched.
      setAll(list, false);
   }
   /**
    * Liste mittels Vergleich als neue Gesamtliste setzen und
    * unveränderte Objekte beibehalten.
    * Die neue Liste wird damit zur Vergleichsmenge, was dann nach fehlenden
    * Elementen zu löschen und nach neuen hinzuzufügen gilt. Jedes 
    * nicht betroffene Element wird dabei beibehalten, ohne es nachzubilden.
    * 
    * @param list neue Liste.
    * @param keepOrder Bei {@code true} wird auch bei gleicher Elementmenge
    *                  abgeglichen, so dass die Reihenfolge der Elemente
    *                  in <I>list</I> übernommen wird.
    * 
    **/
   public final void setAll(final List<? extends G> list, final boolean keepOrder)
      { 
      // Vergleichsliste bestimmen
      final List<G> prev = toList();
      // Gleiche Elementmenge: nichts zu tun
      if (!keepOrder && list.size() == prev.size() && 
          containsAll(list, prev) && containsAll(prev, list))
         return;
      //
      G toAdd    = null;
      // Only the first differing position is tracked. From there, all remaining old elements are
      // deleted and all remaining new ones added. E.g. old [a,b,c], new [a,x,c]: b and c are
      // deleted, x and c added, and a stays the same instance.
      G toDelete = null;
      final Iterator<? extends G> iNew = list.iterator();
      final Iterator<G> iOld = prev.iterator();
      
      // Gemeinsamen Anfang überspringen
      while (iNew.hasNext() && iOld.hasNext()) 
         {
         final G objNew = iNew.next();
         final G objOld = iOld.next();
         // Uses equals of the new element, so a null element in list throws NullPointerException.
         if (!objNew.equals(objOld))
         {
         // neuer Eintrag!
         toAdd = objNew;
         // alter Eintrag ist zu ersetzen!
         toDelete = objOld;
         break;
         }
         }
      // Deletions come before additions, so an element in both tails is removed first and then
      // appended in its new position.
      if (toDelete != null)
         deleteObj(toDelete);
      // Erst alle restlichen alten Elemente löschen, anschließend
      // die restlichen neuen hinzufügen.
      while (iOld.hasNext())
         deleteObj(iOld.next());
      // toAdd stays null when one list is a prefix of the other. Then only the loops delete or add
      // the tail.
      if (toAdd != null)
         addObj(toAdd);
      while (iNew.hasNext())
         addObj(iNew.next());
      }
   
   /**
    * Prüft, ob Liste A alle Elemente von Liste B enthält.
    *
    * @param listA   Liste A.
    * @param listB   Liste B.
    * @return {@code true}, wenn Liste A alle Elemente von B enthält.
    */
   private static boolean containsAll(final List<?> listA, final List<?> listB)
      {
      // Elemente von A für schnellen Zugriff in Map ablegen
      final HashMap<Object, Object> map = new HashMap<>();
      // Relies on consistent equals and hashCode of the elements. Only membership is checked, not
      // how often an element occurs.
      for (Object g : listA)
         map.put(g, null);
      // Feststellen, ob jedes Element von B in A: 
      for (Object g : listB)
         if (!map.containsKey(g))
            return false;
      //   
      return true; // alle gefunden
      }
   
   /**
    * Auf einem {@link Iterator} basierende {@link Enumeration}-Implementierung.
    * 
    * @param <T> repräsentierter Typ
    */
   private static final class MyEnumeration<T> implements Enumeration<T>
      {
      final private Iterator<T> mIterator;
      
      public MyEnumeration(final Iterator<T> iterator)
         {
         mIterator = iterator;
         }
      
      @Override
      public boolean hasMoreElements()
         {
         return mIterator.hasNext();
         }
      
      @Override
      public T nextElement()
         {
         return mIterator.next();
         }
      }
   }
