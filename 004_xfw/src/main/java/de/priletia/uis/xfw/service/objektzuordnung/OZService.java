/*
 * Gives the application one shared ZuordnungsDienst, created eagerly with the class;
 * findeZuordnungen passes the filter straight to it, so callers query assignments through
 * getInstance().
 */
package de.priletia.uis.xfw.service.objektzuordnung;

import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungenFilter;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;

import java.util.List;

/**
 * Zugang der Anwendung zum Objektzuordnungsdienst (im aktuellen Datenbank-Kontext).
 */
public class OZService
{
	/**
	 * Created during class initialization, so getInstance() needs no locking.
	 */
	private static final OZService sInstance = new OZService();

	private final ZuordnungsDienst mDienst = new ZuordnungsDienst();

	public static OZService getInstance()
	{
		return sInstance;
	}

	public ZuordnungsDienst getDienst()
	{
		return mDienst;
	}

	public List<Zuordnung> findeZuordnungen(ZuordnungenFilter filter)
	{
		return mDienst.findeZuordnungen(filter);
	}
}
