package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWTransaction;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektInfo;
import de.priletia.uis.xfw.UncheckedFWException;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

/**  
 * Abstrakte Oberklasse für Geschäftsobjektmodell.
 */
public abstract class AbstractGOModell extends AbstractGeschaeftsobjekt implements GeschaeftsobjektModell, Externalizable
   {
   // Field for versioning during serialization
   static final long serialVersionUID = -7998457635291314786L;

   /**
    * Identity of the persisted entity. Null means the model is not persistent (see isPersistent).
    */
   private       Object mIdentity;
   /**
    * Starts true, so a newly built model counts as changed until a load or save resets it.
    */
   protected transient boolean mChanges      = true;
   /**
    * Set by backup(). Cleared by confirm, restoreBackup and a successful loadImpl. While false,
    * confirm(false) restores nothing.
    */
   protected transient boolean mBackupExists = false;

   private transient Object  mIdentityBackup;
   private transient boolean mChangesBackup;

   @Override
   public Object getID()
      {
      return mIdentity;
      }

   @Override
   public final void setID(final Object identity) throws IllegalArgumentException
      {
      // Setting the same identity again does nothing and leaves the change flag as it is. Null
      // skips checkValidID and makes the model non-persistent.
      if (Objects.equals(identity, getID()))
         return;
      if (identity != null)
         checkValidID(identity);
      //
      setIDImpl(identity);
      setChangesImpl(true);
      }

   @Override
   public void load(final Object identity) throws FWEntitaetNichtGefundenException,
                                                  FWException,
                                                  IllegalArgumentException
      {
      // A not-found error from loadImpl may concern an entity of another class, not this model's.
      // handleEntitaetNichtGefunden rethrows it unchanged only if it matches identity and
      // getEntityClass; otherwise it wraps it in an FWException.
      try
         {
         this.loadImpl(identity);
         }
      catch (final FWEntitaetNichtGefundenException ex)
         {
         this.handleEntitaetNichtGefunden(ex, identity); // Löst aus!
         }
      }
   
   /**
    * Hintergrundimplementierung für {@link #load(Object)}.
    * Bei Fehlern werden diverse Exceptions ausgeworfen.
    * 
    * @param identity Identifikator.
    * @throws FWEntitaetNichtGefundenException  Entität wurde nicht gefunden. 
    * @throws FWException                       Fehler.
    * @throws IllegalArgumentException          <CODE>identity</CODE> hat die falsche 
    *                                           {@link Class} (s. {@link #getIDClass()}).
    */
   protected void loadImpl(final Object identity)  throws FWEntitaetNichtGefundenException,
                                                          FWException,
                                                          IllegalArgumentException
      {
      // A null identity loads nothing and keeps the current state.
      if (identity == null)
         return; // Kein Fehler
      //
      this.checkValidID(identity);
      //
      FWEntitaet fwEntitaet = this.getEntitaetForID(identity); // Löst bei Fehler aus!
      
      // getEntitaetForID may report absence by returning null instead of throwing. Both cases end
      // in FWEntitaetNichtGefundenException.
      if (fwEntitaet == null)
         this.throwEntitaetNichtGefunden(identity); // Löst aus!

      this.loadFromEntitaet(fwEntitaet);
      
      // Identity and flag change only after loadFromEntitaet succeeded, so a failed load keeps the
      // previous identity. The loaded state matches storage, hence no changes and no pending
      // backup.
      this.setIDImpl(identity);
      this.setChangesImpl(false);
      mBackupExists = false;
      }
   
   /**
    * <B>Nicht</B> überschreiben! Überschreibung erfolgt typspezifisch in deren
    * Überschreibung von {@link #load(java.lang.Object)}!<BR>
    * Lädt über die Nummer der UISID mittels {@link #load(java.lang.Object)}.
    * 
    * @param uisid Identifikator (UISID).
    * @throws FWEntitaetNichtGefundenException  Entität wurde nicht gefunden. 
    * @throws FWException                       Fehler.
    * @throws IllegalArgumentException          Ungültiger Identifikator.
    */
   @Override
   public final void load(final FWUISID uisid) throws FWEntitaetNichtGefundenException,
                                                      FWException,
                                                      IllegalArgumentException
      {
      // A null uisid does nothing. The number is boxed as Long, so getIDClass must accept Long for
      // this path to pass checkValidID.
      if (uisid != null)
         this.load(Long.valueOf(uisid.getNr()));
      }
   
   @Override
   public final void save() throws FWEntitaetNichtGefundenException, FWException
      {
      // Saves under the current identity. Without an identity a new entity is inserted.
      this.save(this.getID());
      }
   
   public void save(final Object identity) throws FWEntitaetNichtGefundenException,
                                                  FWException,
                                                  IllegalArgumentException
      {
      try
         {
         this.saveImpl(identity);
         }
      catch (final FWEntitaetNichtGefundenException ex)
         {
         this.handleEntitaetNichtGefunden(ex, identity); // Löst aus!
         }
      }   
      
   protected void saveImpl(final Object identity)  throws FWEntitaetNichtGefundenException,
                                                          FWException,
                                                          IllegalArgumentException
      {
      // The backup comes before any change, so confirm(false) after a failed transaction can
      // restore identity and change flag. Field values of the model are not part of the backup.
      this.backup(); // Für potentielle confirm(false)/Rollback
      
      final Object newIdentity;
      if (identity == null)
         {
         // Null from createEntitaet means saving a new object is not supported.
         FWEntitaet e = this.createEntitaet();
         if (e == null)
            {
            // (Null als Fehler interpretieren!)
            this.throwSaveUnsupported(); // Löst aus!
            // Ends the save without writing if an override of throwSaveUnsupported returns instead
            // of throwing.
            return;
            }
         // Daten der Entität "zuweisen":
         this.setChangesImpl(true);
         this.saveToEntitaet(e, true);
         // Identifikator erstellen:
         this.insertEntitaet(e);
         // Identifikator übernehmen:
         newIdentity = e.getID();
         }
      else
         {
         final FWEntitaet e;
         final Object currentIdentity = this.getID();
         // The current identity reuses getEntitaet. Any other identity is checked and fetched; its
         // entity is then overwritten with this model's data, and the model takes over that
         // identity.
         if (identity.equals(currentIdentity))
            e = this.getEntitaet();
         else
            {
            this.checkValidID(identity);
            e = this.getEntitaetForID(identity);
            }
         
         if (e == null)
            this.throwEntitaetNichtGefunden(identity); // Löst aus!
         // Daten der Entität "zuweisen":
         this.saveToEntitaet(e, false);
         // The flag is not reset between saveToEntitaet and this check, so changes flagged there
         // (e.g. via checkChanges) also trigger the update. Without any flag the entity is not
         // written.
         if (this.getChangesImpl())
            this.updateEntitaet(e);
         //
         newIdentity = identity;   
         }
      //
      this.setIDImpl(newIdentity);
      // Identity and flag change only on success. After an exception the backup allows
      // confirm(false) to restore both.
      this.setChangesImpl(false);
      }

   @Override
   public void delete() throws FWException
      {
      this.deleteImpl();
      }
      
   protected void deleteImpl() throws FWException
      {
      // Backup before deleting, so confirm(false) can give the model its identity back.
      this.backup(); // Für potentielle confirm(false)/Rollback
      //
      FWEntitaet e = this.getEntitaet();
      // A non-persistent model deletes nothing, but still ends with a null identity and no
      // changes.
      if (e != null)
         this.deleteEntitaet(e);
      this.setIDImpl(null);
      this.setChangesImpl(false);
      }
   
   @Override
   public void saveAndCommit() throws FWException
      {
      // success stays false on any exception from runTransaction, so confirm(false) restores the
      // backup made in saveImpl. confirm runs in every case and clears the backup.
      boolean success = false;
      try
         {
         this.runTransaction(this::save);
         success = true;
         }
      finally
         {
         this.confirm(success);
         }
      }
   
   @Override
   public void deleteAndCommit() throws FWException
      {
      boolean success = false;
      try
         {
         // Same pattern as saveAndCommit, with the backup made in deleteImpl.
         this.runTransaction(this::delete);
         success = true;
         }
      finally
         {
         this.confirm(success);
         }
      }

   /**
    * Bestätigt den letzten Vorgang oder stellt bei {@code false} die Sicherung wieder her.
    *
    * @param positiv {@code true}, wenn der Vorgang erfolgreich war.
    */
   @Override   
   public void confirm(final boolean positiv)
      {
      // Without a backup there is nothing to confirm or roll back, so repeated calls do nothing.
      if (mBackupExists)
         {
         if (!positiv)
            this.restoreBackup();
         mBackupExists = false;   
         }
      }
   
   @Override   
   public boolean hasChanged()
      {
      return this.getChangesImpl();
      }

   @Override
   public boolean isPersistent()
      {
      // Depends only on a non-null identity, not on whether the entity still exists in storage.
      return this.getID() != null;
      }
   
   @Override
   public FWEntitaet getEntitaet() throws FWException
      {
      Object id = this.getID();

      // Fetches the entity again on every call. Null for a non-persistent model, or when
      // getEntitaetForID returns null.
      return id == null ? null : getEntitaetForID(id);
      }
   
   /**
    * <B>Nicht</B> überschreiben!
    *
    * @return Bezogene Entität; Fehler werden als {@link UncheckedFWException} ausgeworfen.
    */
   protected final FWEntitaet getEntitaetUnchecked()
      {
      try
         {
         return this.getEntitaet();
         }
      catch (final FWException ex)
         {
         // For callers that cannot declare FWException.
         throw new UncheckedFWException(ex);
         }
      }

   @Override
   public boolean mapsToEntitaet(final FWEntitaet e)
      {
      Object id = this.getID();

      // A non-persistent model maps to no entity.
      return id != null && id.equals(e.getID());
      }

   /**
    * Liefert die {@link Class} des <I>kanonischen</I> Entitätsmodells.<BR>
    * Dies ist erforderlich, damit {@link FWEntitaetNichtGefundenException#FWEntitaetNichtGefundenException(java.lang.Object, java.lang.Class) }
    * korrekt arbeiten kann, s.u.
    * Bei Unterstützung von {@link #getEntitaet()} und Fehlerauswurf
    * durch {@link #getEntitaetForID(java.lang.Object)} beweist ein
    * {@link FWEntitaetNichtGefundenException}-Fehler nicht per se, dass es 
    * sich um den eigenen Model-Fehler handelt, sondern es könnte eine Entität des kanonischen
    * Model benötigt worden sein. 
    * 
    * @return Entitätsklasse
    * @see FWEntitaetNichtGefundenException#FWEntitaetNichtGefundenException(java.lang.Object, java.lang.Class) 
    */
   abstract protected Class<? extends FWEntitaet> getEntityClass();
   
   @Override
   public FWUISID getFWUISID()
      {
      Object identity = this.getID();
      FWObjektArt art = this.getFWObjektArt();

      // A UISID needs an object type and a Long identity. The default getFWObjektArt returns null,
      // so without an override this always returns null.
      if (art == null || identity == null || !(identity instanceof Long))
         return null;

      return new FWUISID(art, (Long) identity);
      }

   public String getIdentificationName()
      {
      Object identity = this.getID();

      // Yields an empty name for a non-persistent model. The name is used in the error messages
      // below.
      return identity == null ? "" : identity.toString();
      }

   /**
    * Vorgeblichen Identifikator als {@code long}-Wert liefern. 
    *
    * @return Identifikator oder {@code -1}, wenn keine.
    */
   public final long getId()
      {
      Object id = this.getID();

      // Any Number is converted by longValue, e.g. a Double 3.7 gives 3. Null and other identity
      // types give -1.
      if (id instanceof Number)
         return ((Number) id).longValue();

      return -1;
      }

   /**
    * Hier wird {@code null} geliefert.
    *
    * @return {@code null}.
    */
   @Override
   public ObjektInfo getObjektInfo()
      {
      return null;
      }
   
   /**
    * Hier wird {@code null} geliefert.
    * 
    * @return {@code null}.
    */
   public FWObjektArt getFWObjektArt()
      {
      return null;
      }

   /**
    * Prüft ID auf typische Gültigkeit durch Prüfen auf {@link #getIDClass() } und ggf.
    * auswerfen von {@link IllegalArgumentException}.
    * @param identity ID
    * @throws IllegalArgumentException Ungültige ID
    */
   protected void checkValidID(final Object identity) throws IllegalArgumentException
      {
      final Class<?> idClass = this.getIDClass();
      // A null ID class turns the check off. The default getIDClass returns null.
      if (idClass != null && !idClass.isInstance(identity))
         throw new IllegalArgumentException("ungültiger Identifikator: " + identity + ", erwartete Klasse: " + idClass);
      }

   /**
    * Liefert die {@link Class} für {@link #getID()}, sofern sinnvoll, so dass 
    * die Implementierung einigen Fehlerschutz bieten kann.
    *
    * @return {@link Class} oder {@code null}
    */
   protected Class<?> getIDClass()
      {
      return null;
      }

   protected void backup()
      {
      // Only identity and change flag are kept, not the model's field values.
      mIdentityBackup = this.getID();
      mChangesBackup  = this.getChangesImpl();
      mBackupExists   = true;
      }
   
   protected void restoreBackup()
      {
      this.setIDImpl(mIdentityBackup);
      this.setChangesImpl(mChangesBackup);
      mBackupExists   = false;      
      }

   /**
    * Private, so identity changes only through setID, load, save, delete or restoreBackup.
    */
   private void setIDImpl(final Object identity)
      {
      mIdentity = identity;
      }

   protected final boolean getChangesImpl()
      {
      return mChanges;
      }

   protected final void setChangesImpl(final boolean changed)
      {
      mChanges = changed;
      }

   /**
    * Zeichenketten sind gleich oder beide "leer".
    *
    * @param valueA zu vergleichende Zeichenkette (1)
    * @param valueB zu vergleichende Zeichenkette (2)
    * @return {@code true}, wenn gleich
    */
   protected static boolean areEqualOrEmpty(final String valueA, final String valueB)
      {
      // Null and "" count as equal, e.g. (null, "") gives true, while (" ", "") gives false.
      return Objects.equals(valueA == null ? "" : valueA,
                            valueB == null ? "" : valueB);
      }
   
   protected static boolean areEqualDoubles(final Number valueA, final Number valueB)
      {
      // The reference test covers two nulls. Otherwise double values are compared, so Integer 1
      // and Long 1 are equal.
      return valueA == valueB
             ||
             (valueA != null && valueB != null && valueA.doubleValue() == valueB.doubleValue());
      }
   
   /**
    * Hilfsmethode, um bequem Felder zu setzen, ein Vergleichsergebnis zu
    * ermitteln und im Erfolgsfalle das Flag für {@link #hasChanged()} setzen.
    * 
    * @param <T>     Feldtyp
    * @param oldVal  alter Wert
    * @param newVal  neuer Wert
    * @return Neuer Wert
    */
   protected final <T> T checkChanges(final T oldVal, final T newVal)
      {
      // Only ever sets the flag, never clears it, so changes add up across calls. Returns newVal
      // so a setter can write field = checkChanges(field, value).
      if (!Objects.equals(oldVal,  newVal))
         mChanges = true;
      return newVal;
      }
   
   /**
    * Hilfsmethode, um bequem Felder zu setzen, ein Vergleichsergebnis zu
    * ermitteln und im Erfolgsfalle das Flag für {@link #hasChanged()} setzen.
    * 
    * @param oldVal  alter Wert
    * @param newVal  neuer Wert
    * @return Neuer Wert, bei Gleichheit (auch beide "leer") der alte Wert
    */
   protected final String checkChanges(final String oldVal, final String newVal)
      {
      // Returning oldVal keeps the stored form when only null and "" differ. Such a change neither
      // marks the model changed nor replaces null by "".
      if (!areEqualOrEmpty(oldVal,  newVal))
         {
         mChanges = true;
         return newVal;
         }
      return oldVal;
      }
   
   /**
    * Hilfsmethode, um bequem Felder zu setzen, ein Vergleichsergebnis zu
    * ermitteln und im Erfolgsfalle das Flag für {@link #hasChanged()} setzen.
    * 
    * @param oldVal  alter Wert
    * @param newVal  neuer Wert
    * @return Neuer Wert
    */
   protected final int checkChanges(final int oldVal, final int newVal)
      {
      if (oldVal !=  newVal)
         mChanges = true;
      return newVal;
      }
   
   /**
    * Hilfsmethode, um bequem Felder zu setzen, ein Vergleichsergebnis zu
    * ermitteln und im Erfolgsfalle das Flag für {@link #hasChanged()} setzen.
    * 
    * @param oldVal  alter Wert
    * @param newVal  neuer Wert
    * @return Neuer Wert
    */
   protected final long checkChanges(final long oldVal, final long newVal)
      {
      if (oldVal !=  newVal)
         mChanges = true;
      return newVal;
      }
   
   /**
    * Hilfsmethode, um bequem Felder zu setzen, ein Vergleichsergebnis zu
    * ermitteln und im Erfolgsfalle das Flag für {@link #hasChanged()} setzen.
    * 
    * @param oldVal  alter Wert
    * @param newVal  neuer Wert
    * @return Neuer Wert
    */
   protected final double checkChanges(final double oldVal, final double newVal)
      {
      // Numeric comparison: NaN against NaN marks a change every time, while 0.0 and -0.0 count as
      // equal.
      if (oldVal !=  newVal)
         mChanges = true;
      return newVal;
      }
   
   /**
    * Hilfsmethode, um bequem Felder zu setzen, ein Vergleichsergebnis zu
    * ermitteln und im Erfolgsfalle das Flag für {@link #hasChanged()} setzen.
    * 
    * @param oldVal  alter Wert
    * @param newVal  neuer Wert
    * @return Neuer Wert
    */
   protected final boolean checkChanges(final boolean oldVal, final boolean newVal)
      {
      if (oldVal !=  newVal)
         mChanges = true;
      return newVal;
      }
   
   protected void throwSaveUnsupported() throws FWException
      {
      throw new FWException("Das Speichern des Objekts " + this.getIdentificationName() + " wird nicht unterstützt.");
      }

   protected void throwRetrieveUnsupported() throws FWException
      {
      throw new FWException("Die Persistenz des Objekts " + this.getIdentificationName() + " wird nicht unterstützt.");
      }
   
   protected void throwEntitaetNichtGefunden(final Object id) throws FWEntitaetNichtGefundenException
      {
      throw new FWEntitaetNichtGefundenException(id, this.getEntityClass());
      }
   
   /**
    * Wirft die {@link FWEntitaetNichtGefundenException} erneut aus, wenn sie sich auf
    * <code>id</code> und die eigene {@link #getEntityClass() Entity-Klasse} bezieht;
    * andernfalls wird sie in eine {@link FWException} verpackt ausgeworfen.
    *
    * @param t Fehler, um FWEntitaetNichtGefundenException zu testen.
    * @param id Identifikator
    * @throws FWEntitaetNichtGefundenException Wenn <code>id</code> mit der eigenen {@link #getEntityClass() Entity-Klasse} übereinstimmt.
    * @throws FWException Andernfalls.
    */
   protected void handleEntitaetNichtGefunden(final FWEntitaetNichtGefundenException t, final Object id) throws FWEntitaetNichtGefundenException, FWException
      {
      FWEntitaetNichtGefundenException rethrow = t;
      // An error for another id or another entity class, e.g. one fetched for the canonical model,
      // is wrapped. Callers then do not take it for this model's own entity missing.
      if (!rethrow.forEntitaet(id, this.getEntityClass()))
         {
         FWException ex = new FWException(rethrow.getMessage(), rethrow);
         // The details are carried over to the wrapping exception as well.
         ex.setDetails(rethrow.getDetails());
         throw ex;
         }
      //
      throw rethrow;
      }
   
   /**
    * Returning null signals that new objects cannot be saved (see saveImpl).
    */
   abstract protected FWEntitaet createEntitaet();
   abstract protected       FWEntitaet  getEntitaetForID(Object id) throws FWException;
   abstract protected       void      updateEntitaet(FWEntitaet e) throws FWException;
   abstract protected       void      insertEntitaet(FWEntitaet e) throws FWException;
   abstract protected       void      deleteEntitaet(FWEntitaet e) throws FWException;
   
   abstract protected       void    runTransaction(final FWTransaction transaction) throws FWException;

   /**
    * Überträgt die Daten der Entität in dieses Modell.
    *
    * @param e Entität, aus der die Werte zu übernehmen sind.
    * @throws FWException Fehler.
    */
   abstract protected    void            loadFromEntitaet(FWEntitaet e) throws FWException;

   /**
    * Überträgt die Daten dieses Modells in die Entität.
    *
    * @param e               Entität, in die zu schreiben ist.
    * @param newEntitaet     Neue Entität (Anpassungsvorgang unterschiedlich)
    * @throws FWException    Fehler.
    */
   abstract protected void saveToEntitaet(FWEntitaet e, boolean newEntitaet) throws FWException;
   
   /**
    * Standard-Serialisierung über die Oberklasse.
    *
    * @param oos Ausgabestrom
    *
    * @throws IOException Ein-/Ausgabefehler
    */
   @Override
   public void writeExternal(ObjectOutput oos) throws IOException
      {
      // Writes only what the superclass writes. This class adds nothing here, including mIdentity.
      super.writeExternal(oos);
      }

   /**
    * Standard-Deserialisierung über die Oberklasse.
    *
    * @param ois Eingabestrom
    *
    * @throws IOException Ein-/Ausgabefehler
    * @throws ClassNotFoundException Klasse nicht gefunden
    */
   @Override
   public void readExternal(ObjectInput ois) throws IOException, ClassNotFoundException
      {
      super.readExternal(ois);
      }
   }
