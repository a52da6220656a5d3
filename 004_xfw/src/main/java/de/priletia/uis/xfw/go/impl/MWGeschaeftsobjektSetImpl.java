package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Basisklasse fuer MW-Geschaeftsobjektmengen.<p>
 *
 * Diese Klasse implementiert ein speicherresidentes Set von Geschaeftsdaten.
 * Durch Ueberlagerung der Methoden createObjForEntitaet und createObj
 * kann sie fuer alle auszulesenden Entitaetenlisten verwendet werden.
 *
 */
public abstract class MWGeschaeftsobjektSetImpl<G extends GeschaeftsobjektModell> extends AbstractGeschaeftsobjektSet<G>
{
   /**
    * clear() replaces this Vector rather than emptying it, so a list obtained earlier from
    * getAllList keeps its old elements.
    */
   protected Vector<G> mElements;
   protected boolean		mChanges = false;
   /**
    * Transient: after deserialization no backup exists, so confirm(false) then restores nothing.
    */
   protected transient boolean mBackupExists = false;
   private boolean 		mChangesBackup;

   /**
    * Instantiiert eine leere GO-Menge.
    */
   public MWGeschaeftsobjektSetImpl()
   {
      mElements = new Vector<>();
   }

   /**
    * Instantiiert eine leere GO-Menge und initialisiert die interne
    * Liste auf die angegebene Groesse.
    */
   public MWGeschaeftsobjektSetImpl(int initialCapacity)
   {
      mElements = new Vector<>(initialCapacity);
   }

   @Override
   public final List<G> getAllList()
   {
      // Returns the live internal list; changes made through it do not set mChanges.
      return mElements;
   }
	
   /**
    * Das uebergebene Geschaeftsobjekt wird aus der Liste entfernt.
    *
    */
   @Override
   public void deleteObj (Geschaeftsobjekt deleteMe)
   {
      // The flag is set only when an equal element was actually found and removed; deleting an
      // unknown object counts as no change.
      if (mElements.removeElement(deleteMe)) mChanges = true;
   }

   /**
    * Die komplette Liste der Geschaeftsobjekte wird geloescht.
    */
   @Override
   public void deleteAll()
   {
      clear();
      mChanges = true;
   }

   /**
    * Fuegt das angegebene Geschaeftsobjekt dem Geschaeftsobjektset hinzu.
    */
   @Override
   public void addObj(G addMe)
   {
      appendObj (addMe);
   }

   /**
    * Fuegt das uebergebene Geschaeftsobjekt ans Ende der Liste an. Kann
    * von abgeleiteten Klassen genutzt werden.
    */
   public void appendObj(G addMe)
   {
      mChanges = true;
      mElements.addElement(addMe);
   }
	
   /**
    * Es wird ein neues Geschaeftsobjekt der zur Menge passenden Klasse
    * erzeugt. Die Methode wird beim Laden ueber createObjForEntitaet verwendet, die Methode<br>
    * ...<code>.addObj (...)</code><br>
    * ist dafuer nicht zu verwenden, da sie die Changes-Flag setzt.
    *
    * @return G	erzeugtes Geschaeftsobjekt
    */
   @Override
   public abstract G createObj ();

   /**
    * Erzeugt aus dem uebergebenen FWEntitaet-Entity ein GO der korrespondierenden
    * Klasse. Der Standard ist <code>this.createObj()</code>, kann aber
    * ueberlagert werden.
    *
    * @param entity
    * 	zu verpackendes Entity
    * @return G
    * 	das erzeugte GO oder <code>null</code>
    */
   protected G createObjForEntitaet(FWEntitaet entity)
   {
      return createObj();
   }

   /**
    * Die Flag, die angibt aenderungen im Geschaeftsobject zu verzeichnen sind.
    */
   public boolean hasChanged()
   {
      // True if the set itself changed (add, delete, delete all) or if any single element reports
      // a change.
      if (mChanges) return true;
		
      //wenn an den einzelnen Objekten was geaendert wurde
      for (G elem: mElements)
         if (elem.hasChanged ()) return true;
		
      return false;
   }

   /* ------------------------------------------------------------------------
    * Laden der Daten in das Geschaeftsobjekt
    *
    */
	
   /**
    * Ruft die Methode <code>load(java.util.Iterator iter)</code> auf.
    */
   public final void load (List<? extends FWEntitaet> v) throws FWException
   {
      load (v.iterator());
   }
   
   /**
    * Laedt die Elemente der Geschaeftsobjektmenge.
    * 
    * @param iter
    * 	ein {@link Iterator} tragender aktuelle Daten
    */
   public void load(Iterator<? extends FWEntitaet> iter) throws FWException
   {
      //Idee:
      //wir bauen die neue Liste auf. dann nehmen wir fuer immer Einzelnen
      //die parallel geladene Entitaet und lassen ihn load() ausfuehren.
      Map<Object, G> map = new HashMap<>();

      //Baue die Map auf, speichern einer Referenz auf die Objekten
      for (G obj: mElements)
      {
         // Objects without an ID cannot be matched to an entity, so they drop out of the set
         // unless an entity recreates them.
         Object id = obj.getID();
         if (id != null) map.put(id, obj);
      }

      //Loesche alle Speicherverwaltungsstrukturen der Geschaeftsobjekte
      clear();

      for (FWEntitaet entity; iter.hasNext(); )
      {
         entity	= iter.next ();

         // ID holen.
         Object id = entity.getID();
			
         //wir suchen nun, ob es das Geschaeftsobjekt schon gab, dann updaten
         //wir es im load (), fuegen es sonst aber neu ein
         G obj = map.get(id);
			
         // Removing the match means a second entity with the same ID gets a newly created object
         // instead of this one.
         if (obj != null)
            map.remove (id);
         else
            obj = createObjForEntitaet (entity);
			
         // If createObjForEntitaet returns null, the entity is skipped.
         if (obj != null)
         {
            // If the entity is not found, the object is left out of the new list and no error
            // reaches the caller.
            try
            {
               obj.load(id);
               appendObj(obj);
            }
            catch (FWEntitaetNichtGefundenException cf) {}
         }
      }

      // appendObj set the flag for every loaded object. Freshly loaded data counts as unchanged,
      // so the flag is reset here and any pending backup is discarded.
      mChanges = false;
      mBackupExists = false;
   }

   /**
    * Durchlaeuft alle Geschaeftsobjekte des Sets und ruft fuer geaenderte Objekte save() auf.
    */
   public void save () throws FWException
   {
      // Record the flag before saving so that confirm(false) can bring it back.
      backup ();
		
      for (G obj: mElements)
      {
         if (obj.hasChanged())
         {
            obj.save();
         }
      }

      mChanges = false;
   }

   /**
    * Leert die interne Liste der Geschaeftsobjekte.
    */
   protected void clear()
   {
      mElements = new Vector<>();
   }

   /**
    * Die Methode <code>confirm (boolean)</code> wird auf jedes einzelne
    * Geschaeftsobjekt angewandt.
    *
    */
   public void confirm (boolean positiv)
   {
      // A backup exists only between save() and confirm(). On false, the change flag returns to
      // its value from before save().
      if (mBackupExists)
      {
         if (!positiv) restoreBackup ();

         mBackupExists = false;
      }
		
      for (G elem: mElements)
         elem.confirm (positiv);
   }

   protected void backup ()
   {
      mChangesBackup = mChanges;
      mBackupExists = true;
   }

   protected void restoreBackup ()
   {
      mChanges	   = mChangesBackup;
   }
}
