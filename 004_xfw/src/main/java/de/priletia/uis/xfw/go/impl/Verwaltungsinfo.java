/*
 * Holds the administrative data of an object: user name, procedure and office keys, creation date
 * and change date. initialize fills a fresh instance and touch stamps the change date with the
 * current time. Serialization is done by hand through Externalizable: the two keys are written
 * only as their IDs and rebuilt on reading through AbstractSchluessel.fuerId, and the two dates
 * travel together as one Zeitraum. readExternal must read the values in exactly the order
 * writeExternal writes them.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.go.VerwaltungsinfoModell;
import de.priletia.uis.xfw.go.Zeitraum;
import de.priletia.uis.xfw.go.ZeitraumException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Calendar;
import java.util.Date;

/**
 * Implementierung eines Verwaltungsinfos <p>
 * Es werden Benutzer, Verfahren, Dienststelle sowie Anlage- und
 * Aenderungsdatum des Objektes festgehalten.
 */
public class Verwaltungsinfo implements VerwaltungsinfoModell, Externalizable
{
   static final long serialVersionUID = -7163000946565976350L;

   private String		    iBenutzer;
   /**
    * The procedure and office keys are never serialized as objects; writeExternal writes only
    * their IDs.
    */
   private transient Verfahren	    iVerfahren;
   private transient Dienststelle	    iDienststelle;
   private Date		    iAnlagedatum;
   private Date		    iAenderungsdatum;

   /**
    * Initialisiert das Verwaltungsinfo mit dem aktuellen Benutzer, der
    * angegebenen Dienststelle und dem aktuellen Zeitpunkt als Anlagedatum.
    */
   public void initialize (Dienststelle dst)
   {
      // The user comes from the AppUserAuth singleton. Procedure and change date are set to null,
      // so calling initialize again drops any earlier values.
      setBenutzer (AppUserAuth.getInstance().getUser());
      setVerfahren (null);
      setDienststelle(dst);
      setAnlagedatum (Calendar.getInstance().getTime());
      setAenderungsdatum (null);
   }
	
   @Override
   public String getBenutzer()
   {
      return iBenutzer;
   }

   @Override
   public Verfahren getVerfahren()
   {
      return iVerfahren;
   }
	
   @Override
   public Dienststelle getDienststelle()
   {
      return iDienststelle;
   }
	
   @Override
   public Date getAnlagedatum()
   {
      return iAnlagedatum;
   }
	
   @Override
   public Date getAenderungsdatum()
   {
      return iAenderungsdatum;
   }

   /**
    * Setzt das Aenderungsdatum sofort auf System-Datum-Zeit
    */
   @Override
   public void touch ()
   {
      setAenderungsdatum (Calendar.getInstance().getTime());
   }

   @Override
   public void setBenutzer(String benutzer)
   {
      iBenutzer = benutzer;
   }
	
   @Override
   public void setVerfahren(Verfahren verfahren)
   {
      iVerfahren = verfahren;
   }
	
   @Override
   public void setDienststelle(Dienststelle dienststelle)
   {
      iDienststelle = dienststelle;
   }
	
   @Override
   public void setAnlagedatum(Date datum)
   {
      iAnlagedatum = datum;
   }

   @Override
   public void setAenderungsdatum(Date datum)
   {
      iAenderungsdatum = datum;
   }

   /* (non-Javadoc)
    * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
    */
   @Override
   public void writeExternal (ObjectOutput out) throws IOException
   {
      out.writeObject (getBenutzer());
      // A missing key is written as null; readExternal then skips the lookup and leaves the field
      // unset.
      out.writeObject (getVerfahren() == null ? null : getVerfahren().getID());
      out.writeObject (getDienststelle() == null ? null : getDienststelle().getID());
      Zeitraum zeitraum;
      try
      {
	 // Both dates go out as one Zeitraum. If Zeitraum rejects the pair, the creation date is
	 // written as both ends, so after reading, the change date equals the creation date.
	 zeitraum	= new Zeitraum(getAnlagedatum (), getAenderungsdatum ());
      }
      catch (ZeitraumException exc)
      {
	 zeitraum	= new Zeitraum(getAnlagedatum (), getAnlagedatum ());
      }
      out.writeObject(zeitraum);
   }

   /* (non-Javadoc)
    * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
    */
   @Override
   public void readExternal (ObjectInput in)
      throws IOException, ClassNotFoundException
   {
      // The order must match writeExternal: user, procedure ID, office ID, Zeitraum.
      setBenutzer ((String)in.readObject());

      Object id = in.readObject ();
      // A null ID leaves the key unset, which means null on an instance freshly created for
      // deserialization.
      if (id != null) setVerfahren ((Verfahren)AbstractSchluessel.fuerId (Verfahren.class, id));
      id = in.readObject ();
      if (id != null) setDienststelle ((Dienststelle)AbstractSchluessel.fuerId (Dienststelle.class, id));

      // Von becomes the creation date and bis becomes the change date. A null Zeitraum sets both
      // to null.
      Zeitraum zeitraum	= (Zeitraum)in.readObject ();
      setAnlagedatum(zeitraum == null ? null : zeitraum.getVon());
      setAenderungsdatum (zeitraum == null ? null : zeitraum.getBis());
   }
}
