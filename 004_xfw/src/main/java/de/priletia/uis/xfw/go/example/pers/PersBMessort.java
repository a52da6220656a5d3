/*
 * Persistent form of a BMessort, mapped to the BSP_BMESSORT columns named by its constants and
 * holding the raw detail Set. putAttributesTo pushes its values into a BMessortModell through the
 * model's setters. setAttributesFrom pulls values from any BMessort, converting the date to
 * Timestamp and the number to Double, then calls hasChanged(). Getters return wrapped values
 * through FWDateTime.wrap and formatNNN, so readers see the same types as the business object.
 */
package de.priletia.uis.xfw.go.example.pers;

import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dbconnect.Set;
import de.priletia.uis.fw.sql.SqlUtil;
import de.priletia.uis.fw.util.FWDateTime;
import de.priletia.uis.fw.util.FWRoundedDouble;
import de.priletia.uis.xfw.go.PersFachObjekt;
import de.priletia.uis.xfw.go.PersSet;
import de.priletia.uis.xfw.go.example.BMessort;
import de.priletia.uis.xfw.go.example.BMessortModell;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class PersBMessort extends PersFachObjekt implements BMessort
{
	public static final int SIZE_CONSTRAINT_NAME = 80;

	public static final String TABLE		= "BSP_BMESSORT";
	public static final String ID			= "BMESSORT_NR";
	public static final String ATTR_NAME	= "LANGNAME";
	public static final String ATTR_SSS		= "SSS";
	public static final String ATTR_DDD		= "DDD";
	public static final String ATTR_NNN		= "NNN";

	
	public String mName;
	public String mSSS;
	public Timestamp mDDD;
	public Double mNNN;
	
	public Set mBMessturnusSet;
	

	public FWUISID getFWUISID()
	{
		return new FWUISID(ART, getId());
	}
	
	@Override
	public final String getName()
	{
		return mName;
	}

	@Override
	public final String getSSS()
	{
		return mSSS;
	}

	@Override
	public final Date getDDD()
	{
		return FWDateTime.wrap(mDDD);
	}

	@Override
	public final Number getNNN()
	{
		return formatNNN(mNNN);
	}

	/**
	 * Reads the details through the PersSet wrapper, not from mBMessturnusSet directly.
	 */
	@Override
	public final List<? extends BMessort.BMessturnus> getBMessturnusList()
	{ return getBMessturnusSet().get(); }

	public void putAttributesTo(BMessortModell f)
	{
		f.setName(mName);
		f.setSSS(mSSS);
		f.setDDD(mDDD);
		f.setNNN(mNNN);
	}
	
	public void setAttributesFrom(BMessort f)
	{
		mName = f.getName();
		mSSS = f.getSSS();
		mDDD = SqlUtil.dateToTimestamp(f.getDDD());
		mNNN = PersBMessort.toDouble(f.getNNN());
		hasChanged();
	}
	
	
	public final PersSet<PersBMessturnus> getBMessturnusSet()
	{ return PersSet.of(mBMessturnusSet); }

	
	/**
	 * Null and Double values pass through unchanged; other numbers are converted, e.g. Integer 3
	 * becomes 3.0.
	 */
	private static Double toDouble(Number n)
	{
		return n == null || n instanceof Double ? (Double)n : Double.valueOf(n.doubleValue());
	}
	
	/**
	 * Shared by this class and BMessortImpl, so both sides adapt NNN with the same arguments.
	 */
	public static FWRoundedDouble formatNNN(Number val)
	{
		return FWRoundedDouble.adapt(val, 2, 2);
	}

}
