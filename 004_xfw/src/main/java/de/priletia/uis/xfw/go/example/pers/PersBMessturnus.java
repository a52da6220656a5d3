/*
 * Persistent detail row linking a BMessturnus to its master PersBMessort, holding SSS and a
 * BSchluessel reference. Data moves to a BMessturnusModell through putAttributesTo, and comes back
 * from any BMessturnus through setAttributesFrom, which then calls hasChanged(). The master and
 * key are read through Pers.get.
 */
package de.priletia.uis.xfw.go.example.pers;

import de.priletia.uis.xfw.go.Pers;
import de.priletia.uis.xfw.go.PersAustauschObjekt;
import de.priletia.uis.xfw.go.example.BMessort;
import de.priletia.uis.xfw.go.example.BMessortModell;
import de.priletia.uis.xfw.go.example.BSchluessel;

public class PersBMessturnus extends PersAustauschObjekt implements BMessort.BMessturnus
{
	public static final String TABLE			= "BSP_ZUORD_BMESSORT_BMESSTURNUS";
	public static final String ID				= "BMESSTURNUS_NR";
	
	public static final String ATTR_MASTER		= "BMESSORT_NR";
	public static final String ATTR_SSS			= "SSS";
	public static final String ATTR_KKK		= "KKK_NR";
	
	
	public PersBMessort mMaster;
	public String mSSS;
	public BSchluessel mKKK;
	
	
	@Override
	public final String getSSS()
	{
		return mSSS;
	}
	
	@Override
	public final BSchluessel getKKK()
	{ return Pers.get(mKKK); }
	
	public final PersBMessort getMaster()
	{ return Pers.get(mMaster); }
	
	/**
	 * Sets the owning master and calls the change hook, like the other mutators here.
	 */
	public final void setMaster(PersBMessort wert)
	{
		mMaster = wert;
		hasChanged();
	}
	
	/**
	 * Passes the key through Pers.get before handing it to the model, matching what getKKK
	 * returns.
	 */
	public void putAttributesTo(BMessortModell.BMessturnusModell f)
	{
		f.setSSS(mSSS);
		f.setKKK(Pers.get(mKKK));
	}
	
	public void setAttributesFrom(BMessort.BMessturnus f)
	{
		mSSS = f.getSSS();
		mKKK = f.getKKK();
		hasChanged();
	}

}
