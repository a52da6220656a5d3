/*
 * Business object for a BMessort that keeps name, SSS, DDD and NNN plus a detail set of
 * BMessturnus entries, and syncs them with a PersBMessort entity. loadFromEntitaet copies entity
 * values in through the setters and marks the detail set as not loaded. The detail set is then
 * loaded lazily from the entity on first use. On save, the master is written through
 * saveToEntitaet and the detail set is written afterwards in saveImpl. Deletion, confirmation and
 * change checks only reach the detail set if it has been loaded, except deletion, which forces a
 * load first.
 */
package de.priletia.uis.xfw.go.example.impl;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektInfo;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.fw.sql.SqlUtil;
import de.priletia.uis.fw.util.FWDateTime;
import de.priletia.uis.fw.util.FWRoundedDouble;
import de.priletia.uis.xfw.UncheckedFWException;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.example.BMessort;
import de.priletia.uis.xfw.go.example.BMessortModell;
import de.priletia.uis.xfw.go.example.pers.PersBMessort;
import de.priletia.uis.xfw.go.impl.GODetailSetPersImpl;
import de.priletia.uis.xfw.go.impl.GeschaeftsobjektImpl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BMessortImpl extends GeschaeftsobjektImpl implements BMessortModell
{
	private String mName;
	private String mSSS;
	private FWDateTime mDDD;
	private FWRoundedDouble mNNN;

	private BMessturnusSetImpl mBMessturnusSet;
	/**
	 * Tells whether mBMessturnusSet reflects the current entity; loadFromEntitaet resets it to
	 * false so stale details get reloaded.
	 */
	private boolean mBMessturnusSetLoaded = false;

	public BMessortImpl()
	{
		initVerwaltungsinfo();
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
	public Date getDDD()
	{
		return mDDD;
	}

	@Override
	public Number getNNN()
	{
		return mNNN;
	}

	/**
	 * A loaded set may hold unsaved edits, so it wins. Otherwise the list is read straight from
	 * the entity without loading the set, and an empty list is returned when no entity exists yet.
	 */
	@Override
	public List<? extends BMessort.BMessturnus> getBMessturnusList()
	{
		if (mBMessturnusSetLoaded)
			return mBMessturnusSet.getAllList();

		try
		{
			PersBMessort entity = getEntitaet();
			if (entity != null)
				return entity.getBMessturnusList();
			else
				return new ArrayList<BMessort.BMessturnus>();
		}
		catch (FWException ex)
		{
			throw new UncheckedFWException(ex);
		}
	}
	
	@Override
	public final void setName(String wert)
	{
		mName = checkChanges(mName, wert);
	}

	@Override
	public final void setSSS(String wert)
	{
		mSSS = checkChanges(mSSS, wert);
	}

	@Override
	public void setDDD(Date val)
	{
		// Wraps the Date as FWDateTime first, so the stored value and the change check both use
		// the wrapped type.
		mDDD = checkChanges(mDDD, FWDateTime.wrap(val));
	}

	@Override
	public void setNNN(Number val)
	{
		// Normalises the number through PersBMessort.formatNNN before the change check, so entity
		// and business object hold values adapted the same way.
		mNNN = checkChanges(mNNN, PersBMessort.formatNNN(val));
	}

	
	/**
	 * Forces the lazy load, so callers always get a set backed by the entity's current details.
	 */
	@Override
	public GeschaeftsobjektSet<BMessortModell.BMessturnusModell> getBMessturnusSet()
	{
		try
		{
			ensureBMessturnusSetLoaded();
		}
		catch (FWException ex)
		{
			throw new UncheckedFWException(ex);
		}
		
		return mBMessturnusSet;
	}

	
	/******************************
	 * Allgemeine Methoden
	 */
	
	public final String getBenutzer()
	{
		return mVerwaltungsinfo.getBenutzer();
	}

	public final Dienststelle getDienststelle()
	{
		return mVerwaltungsinfo.getDienststelle();
	}

	public final Verfahren getVerfahren()
	{
		return mVerwaltungsinfo.getVerfahren();
	}

	public final Timestamp getAnlagedatum()
	{
		return SqlUtil.dateToTimestamp(mVerwaltungsinfo.getAnlagedatum());
	}
	
	public final Timestamp getAenderungsdatum()
	{
		return SqlUtil.dateToTimestamp(mVerwaltungsinfo.getAenderungsdatum());
	}

	/**
	 * Falls back to the id as text when no name is set, e.g. name null and id 42 gives "42".
	 */
	@Override
	public String getIdentificationName()
	{
		String name = getName();
		return name == null ? String.valueOf(getId()) : name;
	}

	@Override
	public FWObjektArt getFWObjektArt()
	{
		return ART;
	}

	@Override
	public ObjektInfo getObjektInfo()
	{
		return new ObjektInfo(mName);
	}


	/******************************
	 * Persistenz-Methoden
 	 */

	@Override
	public final Long getID()
	{
		return (Long) super.getID();
	}

	@Override
	protected final Class<?> getIDClass()
	{
		return Long.class;
	}
	
	@Override
	protected final Class<PersBMessort> getEntityClass()
	{
		return PersBMessort.class;
	}
	
	@Override
	public PersBMessort getEntitaet() throws FWException
	{
		return (PersBMessort) super.getEntitaet();
	}

	/**
	 * The creation date is copied only while the entity is transient, so it is set once. Other
	 * attributes are copied only if this object recorded changes.
	 */
	@Override
	protected void saveToEntitaet(FWEntitaet e, boolean isNew) throws FWException
	{
		PersBMessort entity = (PersBMessort) e;
		if (entity.isTransient())
			entity.setAnlagedatum(mVerwaltungsinfo.getAnlagedatum());

		if (mChanges)
			entity.setAttributesFrom(this);
	}
	
	/**
	 * Runs after super.saveImpl. It writes the detail set only when it was loaded and changed, so
	 * details that were never loaded stay untouched in storage.
	 */
	@Override
	protected void saveImpl(Object id) throws FWException
	{
		super.saveImpl(id);
		
		PersBMessort entity = getEntitaet();
		
		if (mBMessturnusSetLoaded && mBMessturnusSet.hasChanged())
			mBMessturnusSet.save(entity.getBMessturnusSet());
	}

	@Override
	protected void loadFromEntitaet(FWEntitaet e) throws FWException
	{
		PersBMessort entity = (PersBMessort) e;
		
		mVerwaltungsinfo.setFrom(entity);
		entity.putAttributesTo(this);
		
		mBMessturnusSetLoaded = false;
	}

	/**
	 * Details are loaded, all marked deleted and saved before super.deleteImpl removes the master,
	 * so no detail rows remain pointing to it.
	 */
	@Override
	protected void deleteImpl() throws FWException
	{
		PersBMessort entity = getEntitaet();
		if (entity != null)
		{
			ensureBMessturnusSetLoaded();
			mBMessturnusSet.deleteAll();
			mBMessturnusSet.save(entity.getBMessturnusSet());
		}
		
		super.deleteImpl();
	}

	/**
	 * Forwards confirmation to the detail set only when it is loaded; an unloaded set has nothing
	 * pending.
	 */
	@Override
	public void confirm(boolean positiv)
	{
		super.confirm(positiv);
		if (mBMessturnusSetLoaded)
			mBMessturnusSet.confirm(positiv);
	}

	@Override
	public boolean hasChanged()
	{
		if (mChanges)
			return true;
		if (mBMessturnusSetLoaded && mBMessturnusSet.hasChanged())
			return true;

		return false;
	}

	/******************************
	 * Interne Methoden
	 */

	private synchronized void ensureBMessturnusSetLoaded() throws FWException
	{
		if (mBMessturnusSetLoaded)
			return;
		
		if (mBMessturnusSet == null)
			mBMessturnusSet = new BMessturnusSetImpl(this);
		
		PersBMessort entity = getEntitaet();
		if (entity != null)
			mBMessturnusSet.load(entity.getBMessturnusSet());

		mBMessturnusSetLoaded = true;
	}

	
	/******************************
	 * Detail-Set Messturnus
	 */
	
	private static class BMessturnusSetImpl extends GODetailSetPersImpl<BMessortModell.BMessturnusModell>
	{
		public BMessturnusSetImpl(BMessortImpl master)
		{ super(master); }

		/**
		 * New detail elements are bound to this set's master BMessortImpl.
		 */
		@Override
		protected BMessturnusImpl createElement()
		{ return new BMessturnusImpl((BMessortImpl) getMaster()); }
	}

}
