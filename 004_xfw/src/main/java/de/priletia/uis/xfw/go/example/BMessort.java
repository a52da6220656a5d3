package de.priletia.uis.xfw.go.example;

import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;

import java.util.Date;
import java.util.List;

public interface BMessort extends Geschaeftsobjekt, FWFachObjekt
{
	/**
	 * Object kind returned by getFWObjektArt and used in each Messort's FWUISID.
	 */
	FWObjektArt ART = new FWObjektArt(5711);
	
	/**
	 * Same limit as PersBMessort.SIZE_CONSTRAINT_NAME.
	 */
	int BEZEICHNUNG_ANZAHL = 80;
	
	/**
	 * @return ID; entspricht BSP_BMESSORT.BMESSORT_NR
	 */
	@Override
	Long getID();
	
	/**
	 * @return Name / Langname des Ortes; entspricht BSP_BMESSORT.LANGNAME
	 */
	String getName();

	/**
	 * @return SSS; entspricht BSP_BMESSORT.SSS
	 */
	String getSSS();

	/**
	 * @return DDD; entspricht BSP_BMESSORT.DDD
	 */
	Date getDDD();

	/**
	 * @return NNN; entspricht BSP_BMESSORT.NNN
	 */
	Number getNNN();
	
	
	List<? extends BMessturnus> getBMessturnusList();
	
	
	/**
	 * Detail element of a Messort, stored in a separate assignment table.
	 */
	interface BMessturnus extends Geschaeftsobjekt
	{
		BSchluessel getKKK();
		String getSSS();
	}
	
}
