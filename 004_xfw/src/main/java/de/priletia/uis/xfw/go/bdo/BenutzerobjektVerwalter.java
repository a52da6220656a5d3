package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.dbconnect.SchemaMapping;
import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.Environment;
import de.priletia.uis.xfw.go.Pers;
import de.priletia.uis.xfw.gui.aktivitaet.Aktivitaet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verwaltet die Benutzerobjekte (BDOs) der Anwendung: die Anwendung meldet ihre BDO-Klassen mit
 * {@link #register} an (ihr Schema importiert {@link #getSchemaMapping()} und bildet die eigenen
 * BDO-Tabellen ab); {@link #preload} lädt alle Objekte dieser Klassen. Ändern und Löschen darf
 * nur der Besitzer (oder ein Admin).
 */
public class BenutzerobjektVerwalter
{
	private static final Logger logger = LoggerFactory.getLogger(BenutzerobjektVerwalter.class);
	private static final BenutzerobjektVerwalter sInstance = Environment.getInstance().instantiate(BenutzerobjektVerwalter.class);

	private record Typ(String name, Class<? extends PersBenutzerobjekt> entityClass) {
	}

	private final Map<Class<? extends BenutzerobjektImpl>, Typ> mTypen = new LinkedHashMap<>();
	private final List<Benutzerobjekt> mBdos = new ArrayList<>();
	private final EventListenerList mListeners = new EventListenerList();

	public static BenutzerobjektVerwalter getInstance()
	{
		return sInstance;
	}

	/** Abbildung der Spalten aller BDOs und der Themen (BDO_ORDNER); siehe bdo-schema.sql. */
	public static SchemaMapping getSchemaMapping()
	{
		return new SchemaMapping()
		{
			@Override
			protected void describe()
			{
				importFrom(Adressdienst.getSchemaMapping());
				entity(PersBenutzerobjekt.class, null)
					.column(PersBenutzerobjekt.ATTR_NAME, "mName")
					.column(PersBenutzerobjekt.ATTR_BESCHREIBUNG, "mBeschreibung")
					.column(PersBenutzerobjekt.ATTR_BENUTZER, "mBenutzer")
					.column(PersBenutzerobjekt.ATTR_GUELTIGKEITS_DATUM, "mGueltigkeitsdatum")
					.column(PersBenutzerobjekt.ATTR_ERZEUGUNGS_DATUM, "mAnlagedatum")
					.column(PersBenutzerobjekt.ATTR_LETZTE_AENDERUNG, "mAenderungsdatum")
					.column(PersBenutzerobjekt.ATTR_DIENSTSTELLE, "mDienststelle")
					.factory(PersBenutzerobjektFactory.class);
				entity(PersBdoOrdner.class, PersBdoOrdner.TABLE).key(PersBdoOrdner.ID, "mId")
					.column(PersBdoOrdner.ATTR_INHALT, "mInhalt");
			}
		};
	}

	/** Meldet eine BDO-Klasse mit ihrer Entität und ihrem Anzeigenamen an. */
	public synchronized void register(Class<? extends BenutzerobjektImpl> bdoClass,
			Class<? extends PersBenutzerobjekt> entityClass, String name)
	{
		mTypen.put(bdoClass, new Typ(name, entityClass));
	}

	/** @return Der Anzeigename der Klasse (oder ihr einfacher Name). */
	public String getNameFor(Class<?> bdoClass)
	{
		Typ t = mTypen.get(bdoClass);
		return t != null ? t.name() : bdoClass.getSimpleName();
	}

	public boolean supportsBdoOrdner()
	{
		return mTypen.containsKey(BdoOrdner.class);
	}

	public Benutzerobjekt createBdoOrdner()
	{
		return new BdoOrdner();
	}

	/** @return true, wenn Objekte der Klasse andere Benutzerobjekte referenzieren können. */
	public boolean canHaveDependencies(Class<?> bdoClass)
	{
		try
		{
			return bdoClass.getMethod("getReferencedBDOs").getDeclaringClass() != BenutzerobjektImpl.class;
		}
		catch (NoSuchMethodException ex)
		{
			return false;
		}
	}

	public BDOEncDec createEncDec()
	{
		return new BDOEncDec();
	}

	/** Lädt alle Benutzerobjekte der angemeldeten Klassen neu. */
	public void preload(Aktivitaet akt) throws FWException
	{
		List<Benutzerobjekt> result = new ArrayList<>();
		akt.setNumberOfSteps(mTypen.size());
		for (Map.Entry<Class<? extends BenutzerobjektImpl>, Typ> e : mTypen.entrySet())
		{
			akt.setStatus(e.getValue().name() + " werden geladen ...");
			for (PersBenutzerobjekt entity : Pers.retrieveAllOrThrow(e.getValue().entityClass(), "", null))
			{
				BenutzerobjektImpl bdo;
				try
				{
					bdo = e.getKey().getDeclaredConstructor().newInstance();
				}
				catch (ReflectiveOperationException ex)
				{
					throw new FWException("Benutzerobjekt " + e.getKey().getName() + " nicht erzeugbar", ex);
				}
				bdo.load(entity.getID());
				result.add(bdo);
			}
			akt.step();
		}
		synchronized (this)
		{
			mBdos.clear();
			mBdos.addAll(result);
		}
		fireBenutzerobjektVerwalterChange(Benutzerobjekt.class);
	}

	/** Lädt den Bestand neu aus der Datenbank. */
	public void actualize(Aktivitaet akt) throws FWException
	{
		Pers.unloadCache();
		preload(akt);
	}

	/** @return Die Benutzerobjekte der Klasse (und ihrer Unterklassen). */
	public synchronized List<Benutzerobjekt> getBenutzerobjekte(Class<?> bdoClass)
	{
		return mBdos.stream().filter(bdoClass::isInstance).toList();
	}

	public synchronized boolean contains(Benutzerobjekt bdo)
	{
		return mBdos.contains(bdo);
	}

	public void addBenutzerobjekt(Benutzerobjekt bdo)
	{
		boolean neu;
		synchronized (this)
		{
			neu = !mBdos.contains(bdo) && mBdos.add(bdo);
		}
		if (neu)
			fireBenutzerobjektVerwalterChange(bdo.getClass());
	}

	public void removeBenutzerobjekt(Benutzerobjekt bdo)
	{
		boolean weg;
		synchronized (this)
		{
			weg = mBdos.remove(bdo);
		}
		if (weg)
			fireBenutzerobjektVerwalterChange(bdo.getClass());
	}

	/** Verweis eines gespeicherten Objekts: "Klasse:ID". */
	static String ref(Benutzerobjekt bdo)
	{
		return bdo.getClass().getName() + ":" + bdo.getID();
	}

	/** @return Das Objekt zum Verweis {@link #ref} oder null. */
	synchronized Benutzerobjekt find(String ref)
	{
		return mBdos.stream().filter(b -> b.isPersistent() && ref(b).equals(ref)).findFirst().orElse(null);
	}

	/** Eine ungespeicherte Kopie (neuer Name, neue Verwaltungsinfo). */
	public Benutzerobjekt kopieren(Benutzerobjekt bdo) throws FWException
	{
		BenutzerobjektImpl kopie;
		try
		{
			kopie = (BenutzerobjektImpl) bdo.getClass().getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException ex)
		{
			throw new FWException("Kopie von " + bdo.getArtAndName() + " nicht möglich", ex);
		}
		((BenutzerobjektImpl) bdo).kopierenIn(kopie);
		return kopie;
	}

	/** Ein noch nicht vergebener Name für die Kopie: "Kopie von X", "Kopie (2) von X", ... */
	public synchronized String dupname(Benutzerobjekt kopie, String name)
	{
		String base = name == null ? "" : name;
		List<String> names = getBenutzerobjekte(kopie.getClass()).stream().map(Benutzerobjekt::getName).toList();
		int max = ((BenutzerobjektImpl) kopie).getNameSizeConstraint();
		for (int i = 1;; i++)
		{
			String n = (i == 1 ? "Kopie von " : "Kopie (" + i + ") von ") + base;
			n = Pers.maxSize(n, max);
			if (!names.contains(n))
				return n;
		}
	}

	public void checkSavePermission(Benutzerobjekt bdo) throws FWException
	{
		checkOwner(bdo, "ändern");
	}

	public void checkDeletePermission(Benutzerobjekt bdo) throws FWException
	{
		checkOwner(bdo, "löschen");
	}

	private void checkOwner(Benutzerobjekt bdo, String was) throws FWException
	{
		String owner = bdo.getVerwaltungsinfo().getBenutzer();
		AppUserAuth auth = AppUserAuth.getInstance();
		if (bdo.isPersistent() && owner != null && !owner.equals(auth.getUser()) && !auth.isAdmin())
			throw new FWException(bdo.getArtAndName() + " gehört dem Benutzer " + owner
					+ ".\nNur er kann es " + was + ".");
	}

	/** Hinweise vor dem Löschen (als Exception-Text); hier keine. */
	public void checkDeleteWarnings(Benutzerobjekt bdo) throws FWException
	{
	}

	/** @return Die Objekte, die {@code bdo} referenzieren (ohne Themen). */
	public synchronized List<Benutzerobjekt> findDependencies(Benutzerobjekt bdo)
	{
		List<Benutzerobjekt> result = new ArrayList<>();
		for (Benutzerobjekt b : mBdos)
		{
			if (b != bdo && b instanceof BenutzerobjektImpl impl && impl.getReferencedBDOs().contains(bdo))
				result.add(b);
		}
		return result;
	}

	/** @return Die Themen, die {@code bdo} enthalten. */
	public List<Benutzerobjekt> getParentBdoOrdner(Benutzerobjekt bdo) throws FWException
	{
		List<Benutzerobjekt> result = new ArrayList<>();
		for (Benutzerobjekt b : getBenutzerobjekte(BdoOrdner.class))
		{
			if (((BdoOrdner) b).getBDOs().contains(bdo))
				result.add(b);
		}
		return result;
	}

	/** Entfernt {@code bdo} aus allen Themen und speichert diese (in der laufenden Transaktion). */
	public void removeOrdnerReferences(Benutzerobjekt bdo) throws FWException
	{
		for (Benutzerobjekt b : getParentBdoOrdner(bdo))
		{
			((BdoOrdner) b).remove(bdo);
			b.save();
		}
	}

	public void notifyContentsLoaded(BenutzerobjektImpl bdo)
	{
		logger.debug("Inhalt geladen: {}", bdo);
	}

	public void notifyContentsFlushed(BenutzerobjektImpl bdo)
	{
		logger.debug("Inhalt freigegeben: {}", bdo);
	}

	/** Meldet den Listenern eine Änderung im Bestand der Klasse (Quelle des Ereignisses). */
	public void fireBenutzerobjektVerwalterChange(Class<?> bdoClass)
	{
		BenutzerobjektEvent event = new BenutzerobjektEvent(bdoClass);
		for (BenutzerobjektListener l : mListeners.getListeners(BenutzerobjektListener.class))
			l.benutzerobjektChanged(event);
	}

	public void addBenutzerobjektListener(BenutzerobjektListener l)
	{
		mListeners.add(BenutzerobjektListener.class, l);
	}

	public void removeBenutzerobjektListener(BenutzerobjektListener l)
	{
		mListeners.remove(BenutzerobjektListener.class, l);
	}
}
