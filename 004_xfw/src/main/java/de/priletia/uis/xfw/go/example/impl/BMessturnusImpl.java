/*
 * Implements one measuring-interval row as a detail object of a BMessortImpl: it keeps its master,
 * holds the fields SSS and KKK, and moves them to and from a PersBMessturnus entity. Setters store
 * whatever checkChanges returns. On save, a new row is first linked to the master's entity and
 * then receives its attributes; loading copies the attributes back.
 */
package de.priletia.uis.xfw.go.example.impl;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.example.BMessortModell;
import de.priletia.uis.xfw.go.example.BSchluessel;
import de.priletia.uis.xfw.go.example.pers.PersBMessturnus;
import de.priletia.uis.xfw.go.impl.GeschaeftsobjektImpl;

/**
 * Messturnus eines Messorts; eine neue Zeile erhält beim Speichern den Messort als Master.
 */
public class BMessturnusImpl extends GeschaeftsobjektImpl implements BMessortModell.BMessturnusModell
{
	/**
	 * Set once in the constructor and returned as the container, so a row cannot move to another
	 * master.
	 */
	private final BMessortImpl mMaster;
	private String mSSS;
	private BSchluessel mKKK;

	public BMessturnusImpl(BMessortImpl master)
	{
		mMaster = master;
	}

	@Override
	public Geschaeftsobjekt getContainer()
	{
		return mMaster;
	}

	@Override
	public String getSSS()
	{
		return mSSS;
	}

	@Override
	public BSchluessel getKKK()
	{
		return mKKK;
	}

	@Override
	public void setSSS(String wert)
	{
		// checkChanges receives the old and the new value, and its result becomes the field.
		mSSS = checkChanges(mSSS, wert);
	}

	@Override
	public void setKKK(BSchluessel wert)
	{
		mKKK = checkChanges(mKKK, wert);
	}

	@Override
	protected Class<?> getIDClass()
	{
		// IDs of this class are Long values.
		return Long.class;
	}

	@Override
	protected Class<PersBMessturnus> getEntityClass()
	{
		return PersBMessturnus.class;
	}

	@Override
	protected void saveToEntitaet(FWEntitaet e, boolean isNew) throws FWException
	{
		PersBMessturnus entity = (PersBMessturnus) e;
		// Only a new row gets its master link here; later saves keep the link already stored in
		// the entity.
		if (isNew)
			entity.setMaster(mMaster.getEntitaet());
		entity.setAttributesFrom(this);
	}

	@Override
	protected void loadFromEntitaet(FWEntitaet e) throws FWException
	{
		((PersBMessturnus) e).putAttributesTo(this);
	}
}
