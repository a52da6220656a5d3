package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWException;

import java.util.ArrayList;
import java.util.List;

/**
 * Ein Thema: ein Benutzerobjekt, das andere Benutzerobjekte (auch Themen) enthält. Der Inhalt
 * wird als Verweise (Klasse und ID) gespeichert und über den {@link BenutzerobjektVerwalter}
 * aufgelöst.
 */
public class BdoOrdner extends BenutzerobjektImpl
{
	private static final long serialVersionUID = 1L;

	private final List<Benutzerobjekt> mBDOs = new ArrayList<>();
	/** Gespeicherte Verweise, bis zur ersten Auflösung durch getBDOs. */
	private String mInhalt;

	@Override
	public String getObjektArt()
	{
		return "Thema";
	}

	@Override
	public int getNameSizeConstraint()
	{
		return 80;
	}

	/** @return Die enthaltenen (noch vorhandenen) Benutzerobjekte. */
	public synchronized List<Benutzerobjekt> getBDOs()
	{
		if (mInhalt != null)
		{
			BenutzerobjektVerwalter v = BenutzerobjektVerwalter.getInstance();
			for (String ref : mInhalt.split("\n"))
			{
				Benutzerobjekt bdo = v.find(ref);
				if (bdo != null)
					mBDOs.add(bdo);
			}
			mInhalt = null;
		}
		return new ArrayList<>(mBDOs);
	}

	public void add(Benutzerobjekt bdo)
	{
		if (!getBDOs().contains(bdo))
		{
			mBDOs.add(bdo);
			setGeaendert();
		}
	}

	public void remove(Benutzerobjekt bdo)
	{
		if (getBDOs().contains(bdo))
		{
			mBDOs.remove(bdo);
			setGeaendert();
		}
	}

	/** Ein Thema hängt von keinem anderen Objekt ab; sein Inhalt sind nur Verweise. */
	@Override
	protected Class<PersBdoOrdner> getEntityClass()
	{
		return PersBdoOrdner.class;
	}

	@Override
	protected void saveToEntitaet(FWEntitaet e, boolean isNew) throws FWException
	{
		super.saveToEntitaet(e, isNew);
		StringBuilder sb = new StringBuilder();
		for (Benutzerobjekt bdo : getBDOs())
		{
			if (bdo.isPersistent())
				sb.append(sb.length() == 0 ? "" : "\n").append(BenutzerobjektVerwalter.ref(bdo));
		}
		((PersBdoOrdner) e).setInhalt(sb.length() == 0 ? null : sb.toString());
	}

	@Override
	protected synchronized void loadFromEntitaet(FWEntitaet e) throws FWException
	{
		super.loadFromEntitaet(e);
		mBDOs.clear();
		mInhalt = ((PersBdoOrdner) e).getInhalt();
	}

	@Override
	protected void kopierenIn(Benutzerobjekt kopie)
	{
		super.kopierenIn(kopie);
		for (Benutzerobjekt bdo : getBDOs())
			((BdoOrdner) kopie).add(bdo);
	}
}
