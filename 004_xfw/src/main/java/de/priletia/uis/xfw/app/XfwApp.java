/*
 * Starts the application: the constructor registers itself as the instance and declares themes and
 * notes as user object classes. The nested Schema maps the note table on top of the user object
 * mapping. After login, doOpen reads the own office from the settings, and preloadKeys loads all
 * office and procedure keys. main turns a cancelled login into exit status 0 and any other startup
 * failure into an error dialog and status 1.
 */
package de.priletia.uis.xfw.app;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWLoginAbortedException;
import de.priletia.uis.fw.dbconnect.SchemaMapping;
import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.SchluesselProvider;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.bdo.BdoOrdner;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.go.bdo.PersBdoOrdner;
import de.priletia.uis.xfw.gui.aktivitaet.Aktivitaet;

/**
 * Startet die XFW-Anwendung (Einstellungen siehe AppSettings): Benutzerobjekte sind Themen und
 * Notizen, vorgeladen werden die Schlüssel des Adressdienstes.
 */
public class XfwApp extends AppInstance
{
	public static void main(String[] args)
	{
		try
		{
			new XfwApp().start();
		}
		catch (FWLoginAbortedException ex)
		{
			System.exit(0);
		}
		catch (Throwable ex)
		{
			ErrorHandler.handle("Die Anwendung konnte nicht gestartet werden.", ex, null);
			System.exit(1);
		}
	}

	public XfwApp()
	{
		// Registering the instance first makes it available to anything the registrations below
		// reach.
		setInstance(this);
		BenutzerobjektVerwalter verwalter = BenutzerobjektVerwalter.getInstance();
		// BenutzerobjektVerwalter keeps registrations in a LinkedHashMap, so this order is also
		// the order in which preload loads themes and then notes.
		verwalter.register(BdoOrdner.class, PersBdoOrdner.class, "Thema");
		verwalter.register(Notiz.class, Notiz.PersNotiz.class, "Notiz");
	}

	@Override
	public String getTitle()
	{
		return "GWDB";
	}

	@Override
	public Class<? extends SchemaMapping> getSchemaMapping()
	{
		return Schema.class;
	}

	/** Nach der Anmeldung: die eigene Dienststelle aus der Einstellung {@value AppSettings#DIENSTSTELLE}. */
	@Override
	protected void doOpen() throws FWException
	{
		super.doOpen();
		// Without the setting no office is set; a value such as " 42 " is trimmed to 42, while a
		// non-numeric value makes Long.valueOf throw NumberFormatException.
		String nr = AppSettings.getInstance().getProperty(AppSettings.DIENSTSTELLE, null);
		if (nr != null)
			setDienststelle((Dienststelle) AbstractSchluessel.fuerId(Dienststelle.class, Long.valueOf(nr.trim())));
	}

	@Override
	public void preloadKeys(Aktivitaet akt) throws FWException
	{
		akt.setStatus("Schlüssel werden geladen ...");
		SchluesselProvider.getInstance().loadAlleSchluessel(Dienststelle.class);
		SchluesselProvider.getInstance().loadAlleSchluessel(Verfahren.class);
	}

	/** Adress- und Zuordnungsdienst, Benutzerobjekte (Themen) und Notizen. */
	public static class Schema extends DefaultSchemaMapping
	{
		@Override
		protected void describe()
		{
			super.describe();
			// Importing the user object mapping brings in the address service, the common user
			// object columns and the theme table before the note table is added.
			importFrom(BenutzerobjektVerwalter.getSchemaMapping());
			entity(Notiz.PersNotiz.class, Notiz.PersNotiz.TABLE).key(Notiz.PersNotiz.ID, "mId");
		}
	}
}
