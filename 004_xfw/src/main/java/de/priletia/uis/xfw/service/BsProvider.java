package de.priletia.uis.xfw.service;

import cadenza.standin.Cadenza;
import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.xfw.Environment;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Anbindung an das Sachdatensystem Cadenza (Selektion und Karte); liefert die UIS-IDs des
 * Selektionsergebnisses ("Objektart/Nummer").
 */
public class BsProvider
{
	private static final BsProvider sInstance = Environment.getInstance().instantiate(BsProvider.class);

	public static BsProvider get()
	{
		return sInstance;
	}

	public void initCadenzaFramework()
	{
		Cadenza.start();
	}

	/** Startet Cadenza ohne Oberfläche (für Diagramme). */
	public void initStandaloneDiagramService() throws Exception
	{
		Cadenza.start();
	}

	/** Zeigt die Selektion; mit {@code init} wird Cadenza bei Bedarf gestartet. */
	public void showBs(Component comp, boolean init)
	{
		ensureStarted(init);
		Cadenza.showSelection(comp);
	}

	public void showGis(Component comp, boolean init)
	{
		ensureStarted(init);
		Cadenza.showMap(comp);
	}

	public boolean haveData()
	{
		return !Cadenza.getSelection().isEmpty();
	}

	public List<FWUISID> fetchUISIDs()
	{
		List<FWUISID> result = new ArrayList<>();
		for (String id : Cadenza.getSelection())
		{
			String[] p = id.split("/");
			try
			{
				result.add(new FWUISID(new FWObjektArt(Integer.parseInt(p[0].trim())), Long.parseLong(p[1].trim())));
			}
			catch (RuntimeException ex)
			{
				// keine UIS-ID: übergehen
			}
		}
		return result;
	}

	private void ensureStarted(boolean init)
	{
		if (init && !Cadenza.isStarted())
			initCadenzaFramework();
	}
}
