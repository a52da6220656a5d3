/*
 * Keeps an assignment's target as a UISID together with its object info and an integer assignment
 * type, as plain fields with no checks. The object's own ID doubles as its unique value, and
 * copyFrom takes over another assignment's target, info, type and validity. It reports that it has
 * a type but no from/to range.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektInfo;
import de.priletia.uis.xfw.go.GeschaeftsobjektZuordnung;

/**
 * Abstrakte Oberklasse für Geschäftsobjekt-Zuordnung (GO-Z) bzw. { ID | Gültigkeit | Zuordnung { Typ }? }.
 *
 */
public abstract class AbstractGeschaeftsobjektZuordnung extends AbstractGeschaeftsobjekt implements GeschaeftsobjektZuordnung
{
   private FWUISID mZugeordnet;
   private Integer mZuordnungstyp;
   private ObjektInfo mZugeordnetObjektInfo;

   @Override
   public Object getUniqueValue()
   {
      // The ID itself serves as the unique value, so an unsaved assignment with a null ID yields
      // null here.
      return getID();
   }


   @Override
   public void setZugeordnet(final FWUISID id)
   {
      mZugeordnet = id;
   }

   @Override
   public FWUISID getZugeordnet()
   {
      return mZugeordnet;
   }

   @Override
   public void setZugeordnetObjektInfo(final ObjektInfo objektInfo)
   {
      mZugeordnetObjektInfo = objektInfo;
   }

   @Override
   public ObjektInfo getZugeordnetObjektInfo()
   {
      return mZugeordnetObjektInfo;
   }

   @Override
   public void setZuordnungstyp(final Integer id)
   {
      mZuordnungstyp = id;
   }

   @Override
   public Integer getZuordnungstyp()
   {
      return mZuordnungstyp;
   }

   /**
    * The ID is not copied, so the copy keeps its own identity; a null src throws
    * NullPointerException on the first getter.
    */
   @Override
   public void copyFrom(GeschaeftsobjektZuordnung src)
   {
      setZugeordnet(src.getZugeordnet());
      setZugeordnetObjektInfo(src.getZugeordnetObjektInfo());
      setZuordnungstyp(src.getZuordnungstyp());
      setGueltigkeit(src.getGueltigkeit());
   }

   @Override
   public boolean hatTyp()
   {
      return true;
   }

   @Override
   public boolean hatVonBis()
   {
      return false;
   }

}
