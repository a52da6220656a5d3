package de.priletia.uis.xfw.app;

import de.priletia.uis.fw.FWError;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWLoginAbortedException;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.DbcException;
import de.priletia.uis.fw.dbconnect.SchemaMapping;
import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.fw.gui.AlignedLayout;
import de.priletia.uis.fw.util.FWDateTime;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.annotation.Published;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.GuiUtility;
import de.priletia.uis.xfw.gui.LookAndFeelAdaption;
import de.priletia.uis.xfw.gui.action.bdo.BdoActionExecuter;
import de.priletia.uis.xfw.gui.aktivitaet.Aktivitaet;
import de.priletia.uis.xfw.gui.aktivitaet.AktivitaetenVerwalter;
import de.priletia.uis.xfw.gui.aktivitaet.DefaultAktivitaet;
import de.priletia.uis.xfw.gui.aktivitaet.DefaultAktivitaetMonitor;
import de.priletia.uis.xfw.gui.aktivitaet.StandardAktivitaet;
import de.priletia.uis.xfw.gui.window.AppEditor;
import de.priletia.uis.xfw.gui.window.AppFrame;
import de.priletia.uis.xfw.gui.window.AppMainFrame;
import de.priletia.uis.xfw.gui.window.InternalFrameManager;
import de.priletia.uis.xfw.gui.window.SplashScreen;
import de.priletia.uis.xfw.service.BsProvider;
import de.priletia.uis.xfw.task.client.TaskClientVerwalter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.beans.PropertyVetoException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Funktionalität und Methoden, die für den allgemeinen <b>Start</b> einer Anwendung
 * verwendet werden. Diese Klasse sollte für neue Projekte als Vaterklasse
 * verwendet werden, wenn die Anwendung Datenbankzugriffe hat.
 */
@Published
public class AppInstance
{
	private static final Logger logger = LoggerFactory.getLogger(AppInstance.class);
	/**
	 * Created eagerly, so getInstance has an instance before any subclass installs itself through
	 * setInstance.
	 */
	private static AppInstance mInstance = new AppInstance();
	public static synchronized AppInstance getInstance() { return mInstance; }
	public static void setInstance(AppInstance instance) { mInstance = instance; }
	
	private SplashScreen mSplash = null;
	private final Aktivitaet mInitAktivitaet = new DefaultAktivitaet();
	private JFrame mAppFrame;
	private boolean mOpened;
	private Runnable mRunAfterStart;
	
	public String getTitle()
	{
		return "";
	}
	
	public String getTitleVersion()
	{
		return getTitle();
	}

	public final void setBenutzer(String benutzer)
	{
		AppUserAuth.getInstance().setUser(benutzer);
	}

	public final void setJdbcUser(String jdbcUser)
	{
		AppUserAuth.getInstance().setJdbcUser(jdbcUser);
	}

	public final void setPasswort(String passwort)
	{
		AppUserAuth.getInstance().setPassword(passwort);
	}
	
	public final void setJdbcPasswort(String jdbcPasswort)
	{
		AppUserAuth.getInstance().setJdbcPassword(jdbcPasswort);
	}
	
	public final void setDienststelle(Dienststelle d)
	{
		AppSettings.getInstance().setEigeneDienststelle(d);
	}
	
	public final void setVerfahren(Verfahren v)
	{
		AppSettings.getInstance().setVerfahren(v);
	}
	
	/**
	 * Liest eine Anwendungs-Property aus.
	 * Der Name wird mithilfe der virtuellen Methode
	 * {@link #normalizePropertyKey(String)} modifiziert.
	 * Diese Methode darf <b>nicht</b> überschrieben werden!
	 */
	public final String getProperty(String key, String def)
	{
		return AppSettings.getInstance().getProperty(normalizePropertyKey(key), def);
	}
	
	/**
	 * Speichert eine Anwendungs-Property.
	 * Der Name wird mithilfe der virtuellen Methode
	 * {@link #normalizePropertyKey(String)} modifiziert.
	 * Diese Methode darf <b>nicht</b> überschrieben werden!
	 */
	public final void setProperty(String key, String value)
	{
		AppSettings.getInstance().setProperty(normalizePropertyKey(key), value);		
	}
	

	/**
	 * Diese Methode kann überschrieben werden um den Properties-Namens-Raum einzuschränken
	 * oder zu erweitern.
	 * Eine trivialle Implementation lässt einfach den Parameter unverändert zurückgeben.
	 */
	protected String normalizePropertyKey(String key)
	{
		// Default: nichts ändern.
		return key;
	}
	
	
	/**
	 * Initialisiert die Anwendung. Die eigentliche Arbeit findet in
	 * {@link #doOpen()} statt.
	 * @throws FWException 
	 */
	public final void open()
		throws FWException
	{
		// Calling open again after a successful open does nothing. A failed open leaves mOpened
		// false, so the next call tries again.
		if (mOpened) return;
		try
		{
			// mOpened is set only after doOpen returns. If doOpen throws, the finally block runs
			// the non-interactive close to tear down a half-opened state, and the exception still
			// reaches the caller.
			doOpen();
			this.mOpened = true;
		}
		finally
		{
			if (!this.mOpened)
			{
				close();
			}
		}
	}

	public final void reopen()
		throws FWException
	{
		// An open instance reconnects through doReopen without the login dialog. Otherwise a full
		// open runs.
		if (isOpen())
		{
			doReopen();
		}
		else
		{
			open();
		}
	}
	
	public final boolean isOpen()
	{
		return mOpened;
	}
	
	
	/**
	 * Führt das Cleanup durch und schließt alle Verbindungen zur Datenbank.
	 */
	public final boolean close(boolean interactive, Component comp)
	{
		// Returns whether the instance is closed afterwards. This is also true when it was never
		// opened, even if doClose refused.
		if (doClose(interactive, comp))
		{
			this.mOpened = false;
		}
		return ! mOpened;
	}
	
	/**
	 * Führt das Cleanup durch und schließt alle Verbindungen zur Datenbank.
	 */
	public final boolean close()
	{
		return close(false, null);
	}
	
	/**
	 * Führt das Cleanup durch und schließt alle Verbindungen zur Datenbank.
	 */
	public final boolean close(boolean interactive)
	{
		return close(interactive, null);
	}
	
	/**
	 * Eröffnet alle Sitzungen zu den Services ...
	 */
	protected void doOpen()
		throws FWException
	{
		openDBContext();
	}
	
	protected void doReopen()
		throws FWException
	{
		reopenDBContext();
	}
	
	/**
	 * Führt das Cleanup durch und schließt alle Verbindungen.
	 */
	protected boolean doClose(boolean interactive, Component comp)
	{
		return cleanup(interactive, comp);
	}
	
	public boolean cleanup(boolean interactive, Component caller)
	{
		// Dialogs and the wait cursor fall back to the application frame when no caller is given.
		Component comp = caller == null ? getAppFrame() : caller;
		try
		{
			// Only an interactive close saves tables, stops editors and asks about running
			// activities. A non-interactive close goes straight to finishing the tasks.
			if (interactive)
			{
				// Alle Tabellen abschließen (Tabellendaten werden abgespeichert)
				BdoActionExecuter.getInstance().alleSchliessen(comp);
				if (! closeAppEditors(comp)) return false;
				checkAktivitaeten(comp);
			}
		}
		catch (PropertyVetoException pve)
		{
			return false;
		}
		// The wait cursor is reset in the finally block on every path out of the task shutdown.
		Functions.mouseWait(comp);
		try
		{
			TaskClientVerwalter.finish(interactive, comp);
		}
		catch (PropertyVetoException ex)
		{
			return false;
		}
		catch (Exception e)
		{
		}
		finally
		{
			Functions.mouseDefault(comp);
		}
		return true;
	}
	
	protected boolean closeAppEditors(Component comp)
	{
		// Stops at the first editor that refuses. Editors before it have already stopped editing.
		for (AppEditor editor : getAppEditors())
		{
			if (editor.isEditing())
			{
				if (!editor.stopEditing())
				{
					return false;
				}
			}
		}
		return true;
	}
	
	public AppEditor[] getAppEditors()
	{
		// Only showing windows count. An AppFrame contributes its editor only when getAppEditor
		// returns one.
		Window[] windows = Window.getWindows();
		ArrayList<AppEditor> list = new ArrayList<AppEditor>(windows.length);
		for (Window w : windows)
		{
			if (w.isShowing())
			{
				AppEditor editor = null;
				if (w instanceof AppEditor)
				{
					editor = (AppEditor)w;
				}
				else if (w instanceof AppFrame)
				{
					editor = ((AppFrame)w).getAppEditor();
				}
				if (editor != null)
				{
					list.add(editor);
				}
			}
		}
		AppEditor[] result = new AppEditor[list.size()];
		return list.toArray(result);
	}
	
	protected void checkAktivitaeten(Component comp)
		throws PropertyVetoException
	{		
		AktivitaetenVerwalter av = AktivitaetenVerwalter.getInstance();
		List<Aktivitaet> aktList = av.getAll();
		// With no registered activities there is no dialog and no veto.
		if (aktList.isEmpty()) return;
		String info = "";
		for (Aktivitaet akt : aktList)
		{
			String s = akt.toString();
			if (s != null)
			{
				info += s + "\n";
			}
		}
		
		int n = JOptionPane.showConfirmDialog(
				Functions.getFrame(comp),
				"Die folgenden Aktivitäten sind noch nicht beendet:\n"
				+ info + "\nSollen diese Aktivitäten abgebrochen werden?",
				Functions.getTitle(),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Any answer other than Yes, including dismissing the dialog, vetoes the close.
		if (n != JOptionPane.YES_OPTION)
		{
			throw new PropertyVetoException("Cancelled", null);
		}
		for (Aktivitaet akt : aktList)
		{
			av.abort(akt);
		}
		// Aborting is only requested, so activities can still be registered afterwards.
		aktList = av.getAll();
		if (!aktList.isEmpty())
		{
			StandardAktivitaet akt = new StandardAktivitaet("Die laufenden Aktivitäten werden abgebrochen...")
			{
				@Override
				protected boolean body()
				{
			    	// Abort is disabled so the user cannot leave this wait. The loop polls every 2
			    	// seconds until at most one activity remains, and any exception, such as an
			    	// interrupt, ends the wait as success.
			    	setProgressUnknown();
			    	setAbortEnabled(false);
			    	setStatus("Bitte haben Sie noch etwas Geduld.");
			    	try
			    	{
			    		while (av.getAll().size() > 1)
			    		{
			    			Thread.sleep(2000);
			    		}
			    		return true;
			    	}
			    	catch (Exception e)
			    	{
			    		return true;
			    	}
				}
			};
			akt.startModal(comp);
		}
	}
	
	
	/**
	 * Installiert den übergebenen Desktop in der InternalFrameManager-Instanz
	 * anstelle des Desktops des Hauptanwendungsfensters.
	 */
	public final void setExternalDesktop(JDesktopPane d)
	{
		InternalFrameManager.init(d);
	}

	public JDesktopPane getDesktop()
	{
		return InternalFrameManager.getInstance().getDesktop();
	}

    
    public JFrame getAppFrame()
    {
    	// A frame created by openGUI takes precedence. Otherwise this is the frame that contains
    	// the current desktop, which may be an external one installed through setExternalDesktop.
    	return mAppFrame != null ? mAppFrame : Functions.getFrame(getDesktop());
    }
    
    public void openGUI()
    {
    	JFrame frame = getAppFrame();
    	// An existing frame is only shown again. The splash is closed only when this method
    	// creates the frame.
    	if (frame != null)
    	{
    		Functions.openWindow(frame);
    	}
    	else
    	{
    		mAppFrame = createAppFrame();
            Functions.init(mAppFrame, getTitle());
            closeSplash();
    	}
    }
    
    protected JFrame createAppFrame() 
	{
        AppMainFrame frame = new AppMainFrame(this);
        frame.init();
        return frame;
	}
    
	public boolean closeGUI(boolean interactive, Component caller)
	{
		Component comp = caller;
		if (interactive)
		{
			if (comp == null)
			{
				comp = getAppFrame();
			}
			// The confirmation is asked before close, so a No answer leaves everything open.
			int n = JOptionPane.showConfirmDialog(
					Functions.getFrame(comp),
					"Möchten Sie die Anwendung wirklich beenden?",
					Functions.getTitle(),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (n != JOptionPane.YES_OPTION)
			{
				return false;
			}
		}
		if (!close(interactive, comp))
		{
			return false;
		}
		// Reached only after a successful close. The JVM then terminates, so callers normally only
		// ever see false.
		System.exit(0);
		return true;
	}

	/**
	 * Zeigt ein Information Panel / Overlay an.
	 */
	public void showInfoPanel(final JPanel panel)
	{
		final JFrame frame = getAppFrame();
        // The overlay exists only on AppMainFrame, and other frames ignore the call. invokeAndWait
        // blocks until the EDT has shown the panel.
        if (frame instanceof AppMainFrame)
        {
        	GuiUtility.invokeAndWait(() -> ((AppMainFrame)frame).showInfoPanel(panel));
        }
	}
	
	/**
	 * Blendet ein angezeigtes InfoPanel wieder aus.
	 */
	public void hideInfoPanel()
	{
		final JFrame frame = getAppFrame();
        if (frame instanceof AppMainFrame)
        {
        	GuiUtility.invokeAndWait(() -> ((AppMainFrame)frame).hideInfoPanel());
        }		
	}
	
	/**
	 * Erzeugt ein Standard-Info-Panel / Overlay.
	 * 
	 * Zeigt ein beschreibenden Text und eine beliebige Komponente
	 * zentriert über dem Inhalt der App an.
	 * 
	 * @param title - der Text, der im InfoPanel angezeigt wird
	 * @param comp - die Komponente, die eingebettet wird
	 */
	public JPanel createInfoPanel(String title, JComponent comp)
	{
		JPanel infoPanel = new JPanel(new AlignedLayout());
		infoPanel.setBorder(BorderFactory.createEmptyBorder(14, 14, 14, 14));
		JLabel label = new JLabel(title);
		Font font = label.getFont();
		// The title is bold and one point larger than the label's default font. For example, 12
		// becomes 13.
		label.setFont(font.deriveFont(Font.BOLD, font.getSize() + 1));
		infoPanel.add(label);
		// The 7-pixel gap is added only when a component is embedded.
		if (comp != null)
		{
			infoPanel.add(Box.createVerticalStrut(7));
			infoPanel.add(comp);
		}
		return infoPanel;
	}
	
	/**
	 * Startet die Anwendung.
	 * <ul>
	 * <li>Initialisierung des Look And Feels</li>
	 * <li>Schlüsselobjekte laden</li>
	 * <li>Benutzerobjekte laden</li>
	 * <li>Hauptfenster öffnen</li>
	 * </ul>
	 * 
	 * @throws FWException 
	 * @throws FWLoginAbortedException 
	 */
	public void start() throws FWException, FWLoginAbortedException
	{
		logger.info("gestartet: " + new FWDateTime());
		
		// The look and feel and the splash are set up on the EDT before open(), so the status
		// messages of driver loading and login appear on the splash.
		GuiUtility.invokeAndWait(
			() -> 
			{
				setLookAndFeel();
				openSplash();
			});
		
        // A failed open has already closed itself, so nothing here needs to clean up.
        open();
		
		// If preloading or opening the GUI fails, a non-interactive close runs, the exception
		// propagates, and preloadTools is never reached.
		boolean success = false;
		try
		{
			// Quickstart: Objekte werden nicht vorgeladen!
			if (!AppSettings.getInstance().getQuickstart())
			{
				preloadObjects();
			}
			GuiUtility.invokeAndWait(this::openGUI);
			success = true;
		}
		finally
		{
			if (!success)
			{
				close();
			}
		}
		
		// Runs outside the try block, so its failures do not close the application. They are
		// reported inside preloadTools.
		preloadTools();
	}
	

	/**
	 * Deklariert einen Code-Block, der unmittelbar nach der vollständigen Initialisierung der
	 * GUI-Komponenten ausgeführt werden soll.
	 * Dieser Block wird in {@link #preloadTools()} ausgeführt, bevor Cadenza gestartet wird.
	 * @param code
	 */
	protected void initRunAfterStart(Runnable code)
	{
		// Only the last block registered is kept, and it runs at most once.
		this.mRunAfterStart = code;
	}
	
	
	/**
	 * Diese Methode installiert das Look-and-Feel für die Anwendung.
	 */
    public void setLookAndFeel()
    {
    	try
    	{
    		AppSettings settings = AppSettings.getInstance();
    		String lafClass = settings.getProperty(settings.prop_lookAndFeel, null);
    		// A missing or empty property selects the system look and feel. A failure to set it is
    		// only logged, and the adaptation is applied either way.
    		if (lafClass == null || lafClass.isEmpty())
    		{
    			lafClass = UIManager.getSystemLookAndFeelClassName();
    		}
    		UIManager.setLookAndFeel(lafClass);
    	}
    	catch (Exception ex)
    	{
    		logger.error("", ex);
    	}
    	new LookAndFeelAdaption().apply();
    }
	
	/**
	 * Diese Methode lädt die Schlüsselobjekte und die Benutzerobjekte vor.
	 * 
	 * @throws FWException
	 */
	protected void preloadObjects()
		throws FWException
	{
		// Keys are loaded before the BDOs. Both report through the init activity, whose monitor
		// drives the splash while the splash is open.
		preloadKeys(getInitAktivitaet());
		preloadBDOs(getInitAktivitaet());
	}

	/**
	 * Beladet die BusinessServices und deren Aktivitaeten
	 */
	protected void preloadTools()
	{
		if (mRunAfterStart != null)
		{
			// Runs on the EDT. It is cleared afterwards so that a later call does not repeat it.
			GuiUtility.invokeAndWait(mRunAfterStart);
			mRunAfterStart = null;
		}
		// A value of 0 or below skips both the overlay and the BsProvider framework
		// initialisation.
		int preloadTools = AppSettings.getInstance().getPreloadToolsValue();
		try
		{
			if (preloadTools > 0)
			{
				GuiUtility.invokeAndWait(() -> 
				{
					JProgressBar bar = new JProgressBar();
					Dimension dim = bar.getPreferredSize();
					// Keeps the progress bar at least 10 pixels high.
					dim.height = Math.max(10, dim.height);
					bar.setPreferredSize(dim);
					JPanel infoPanel = createInfoPanel("Cadenza wird vorbereitet...", bar);
					bar.setIndeterminate(true);
					showInfoPanel(infoPanel);
				});
				BsProvider.get().initCadenzaFramework();
			}
		}
		catch (Throwable ex)
		{
			ErrorHandler.handle(
					"Bei der Initialisierung von Cadenza ist ein Fehler aufgetreten.\n", ex,
					Functions.getWindow(Functions.getMainComponent()));
		}
		finally
		{
			// The panel is hidden only when it was shown.
			if (preloadTools > 0)
			{
				hideInfoPanel();
			}
		}
	}
	
	
	/**
	 * Diese Methode lädt die Benutzerobjekte (BenutzerobjektVerwalter.preload()).
	 * 
	 * @throws FWException
	 */
	public void preloadBDOs()
			throws FWException
	{
		preloadBDOs(getInitAktivitaet());
	}

	public void preloadBDOs(Aktivitaet akt)
			throws FWException
	{
		BenutzerobjektVerwalter.getInstance().preload(akt);
	}

	/**
	 * Laden aller Schlüsseldateien.
	 * 
	 * @throws FWException
	 */
	public final void preloadKeys()
		throws FWException
	{
		preloadKeys(getInitAktivitaet());
	}
	
	
	/**
	 * Does nothing by default. Subclasses override this to load their key objects.
	 */
	public void preloadKeys(Aktivitaet akt)
		throws FWException
	{
	}
	
	
	/**
	 * Forwards the init activity's status and progress to the splash screen.
	 */
	private static class SplashMonitor extends DefaultAktivitaetMonitor
	{
		private final SplashScreen mSplash;
		private int mNumberOfSteps = 0;
		private int mStepCount = 0;

		public SplashMonitor(SplashScreen splash)
		{
			this.mSplash = splash;
		}

		@Override
		public void setMainStatus(String text)
		{
			mSplash.showStatus(text);
		}

		@Override
		public void setStatus(String text)
		{
			mSplash.showStatus(text);
		}

		@Override
		public void setNumberOfSteps(int number)
		{
			// A new step total is accepted only once the previous run is complete. For example,
			// after setNumberOfSteps(4) and two steps the bar shows 0.5, and setNumberOfSteps(10)
			// is ignored until all 4 steps are done.
			if (mStepCount >= mNumberOfSteps)
			{
				mNumberOfSteps = number;
				mStepCount = 0;
			}
		}

		@Override
		public void step()
		{
			step(1);
		}

		@Override
		public void step(int n)
		{
			mStepCount += n;
			// With no known total the steps are counted but the bar is not updated. More steps
			// than announced push the value above 1.
			if (mNumberOfSteps > 0)
			{
				mSplash.setProgressValue(((float)mStepCount) / mNumberOfSteps);
			}
		}

		@Override
		public void setProgressUnknown()
		{
			// -1 is the value used for unknown progress, as in openDBContextInternal.
			mSplash.setProgressValue(-1);
		}

		@Override
		public void setProgress(float val)
		{
			mSplash.setProgressValue(val);
		}
	}

	public void openSplash()
	{
		this.mSplash = new SplashScreen(AppMainBarCreator.getInstance().getImageIcon("splash"), getTitleVersion());
		Functions.init(mSplash, getTitle());
		// The monitor routes init output to the splash until closeSplash installs a default
		// monitor.
		getInitAktivitaet().setMonitor(new SplashMonitor(mSplash));
	}

	public void splashShowStatus(String s)
	{
		if (mSplash != null)
		{
			mSplash.showStatus(s);
		} 
	}
	
	public void splashSetProgressValue(float val)
	{
		if (mSplash != null)
		{
			mSplash.setProgressValue(val);
		}		
	}
	
	public void closeSplash()
	{
		if (mSplash != null)
		{
			mSplash.close();
			getInitAktivitaet().setMonitor(new DefaultAktivitaetMonitor());
			mSplash = null;
		}
	}

	protected Aktivitaet getInitAktivitaet()
	{
		return mInitAktivitaet;
	}
	
	/**
     * Initialisiert alle notwendigen Services im Standardheadless modus
     * @throws Exception
     */
	public void initDiagramService() throws Exception
	{
		BsProvider.get().initStandaloneDiagramService();
	}
	
	/**
	 * Überprüft den Datenbank-Kontext auf Zulässigkeit und lagert alle
	 * verwalteten Zwischenspeicher (caches) aus.
	 * Ruft diese Methode immer zu Beginn eines Datenbank-Zugriffes auf!
	 * In Standalone-Anwendungen besteht ein solcher Datenbank-Kontext
	 * unmittelbar nach dem Login, so dass die Methode ansonsten ohne Wirkung bleibt.
	 * In Web-Anwendungen werden typischerweise nach Ablauf der Ausführung der
	 * aktuellen Benutzer-Aktion die Verbindungen geschlossen, d.h. auch den
	 * zugehörigen Datenbank-Kontext beseitigt, weshalb der Anwendungs-Caches
	 * bis zum nächsten, nach einer Benutzeraktion stattfindenden Datenbank-Zugriff,
	 * explizit ausgelagert werden muss.
	 */
	public void prepareAccess()
	{
		Context context = Context.current();
		if (context == null)
		{
			// Unlike unloadCache(), this throws an unchecked FWError when there is no current
			// context.
			throw new FWError("Kein Datenbank-Kontext vorhanden");
		}
		unloadCache(context);
	}

	public void cleanupAccess()
	{
		unloadCache();
	}
	
	/** Lagert alle Caches aus, sofern ein aktueller Datenbank-Kontext vorhanden ist.
	 */
	public final void unloadCache()
	{
		Context context = Context.current();
		if (context != null)
		{
			unloadCache(context);
		}
	}
	
	/** Lagert alle Caches aus.
	 * @param context - typischerweise der aktuelle Datenbank-Kontext Context.current().
	 */
	public void unloadCache(Context context)
	{
		// zu implementieren durch abgeleitete Klassen
	}
	
	
	public Class<? extends SchemaMapping> getSchemaMapping()
	{
		return DefaultSchemaMapping.class;
	}
	
	/**
	 * Stellt über den {@link AppUserAuth} Login-Mechanismus die Verbindung
	 * zur Datenbank her.
     * @throws FWException
     * @throws FWLoginAbortedException 
	 */
	public void openDBContext() throws FWException, FWLoginAbortedException
	{
		openDBContextInternal(false);
	}
	private Context openDBContextInternal(boolean reopen)
		throws FWException, FWLoginAbortedException
	{
		AppSettings settings = AppSettings.getInstance();
		String driver = settings.getDatabaseDriver();
		try
		{
			splashShowStatus("Lade Datenbank Treiber ...");
			// The driver class is loaded before login. A missing class aborts with the driver name
			// in the message.
			Context.ensureLoaded(driver);
		}
		catch (ClassNotFoundException ex)
		{
			throw new FWException("Der Datenbank Treiber " + driver + " konnte nicht gefunden werden.");
		}
		splashSetProgressValue(-1);
		Context context;
		// A reopen logs in through loginSilent. A first open shows the login dialog titled with
		// getTitleVersion().
		if (reopen) 
		{
			splashShowStatus("Verbinde zur Datenbank ...");
			context = AppUserAuth.getInstance().loginSilent(this::createContext);
		}
		else
		{
			splashShowStatus("Anmeldung des Anwenders ...");
			String loginTitle = "Anmelden - " + getTitleVersion();
			context = AppUserAuth.getInstance().login(loginTitle, this::createContext);
		} 
		splashShowStatus("Verbunden!");
		boolean connected = false;
		try
		{
		// Auf Schema-Änderung prüfen
		if (settings.getVerifySchema())
		{
			splashShowStatus("Prüfe Datenbank-Schemamapping ...");
			Timestamp lastUse = new Timestamp(0);
			// The schema is verified only when the setting enables it.
			context.verifySchema();
		}
		// Alle Datenbank-Operationen erfolgen ab hier mit ausgeschaltetem Auto-Commit-Modus
		try
		{
			// All later database work needs explicit commits. If auto-commit cannot be turned off,
			// the open fails.
			context.autocommitOff();
		}
		catch (DbcException err)
		{
			throw new FWException("Der Autocommit-Modus konnte nicht ausgeschaltet werden.", err);
		}
		// alter session Parameter setzen
		String sessionParams = settings.getDatabaseSessionParams();
		if (sessionParams != null && sessionParams.length() != 0)
		{
			try (Statement jdbcStatement = context.connection.createStatement())
			{
				// The parameters are appended verbatim. For example, "set nls_language='GERMAN'"
				// gives "alter session set nls_language='GERMAN'".
				String clause = "alter session " + sessionParams;
				ResultSet res = jdbcStatement.executeQuery(clause);
				if (res != null)
				{
					res.close();
				}
			}
			catch (SQLException ex)
			{
				throw new FWException(
						"Die Session-Parameter konnten nicht eingeschaltet werden.\n" + sessionParams,
						ex);
			}
		}
		// alter session set optimizer_mode
		String optimizerMode = settings.getDatabaseOptimizerMode();
		if (optimizerMode != null && optimizerMode.length() != 0)
		{
			try (Statement jdbcStatement = context.connection.createStatement())
			{
				// For example, "ALL_ROWS" gives "alter session set optimizer_mode=ALL_ROWS".
				String clause = "alter session set optimizer_mode=" + optimizerMode;
				ResultSet res = jdbcStatement.executeQuery(clause);
				if (res != null)
				{
					res.close();
				}
			}
			catch (SQLException ex)
			{
				throw new FWException(
						"Der Optimierer-Modus "
								+ optimizerMode
								+ " konnte nicht eingeschaltet werden.\n",
						ex);
			}
		}
		connected = true;
		return context;
		}
		finally
		{
			if (!connected)
			{
				try
				{
					context.disconnect();
				}
				catch (Throwable e) {}
			}
		}
	}

	public void reopenDBContext() throws FWException, FWLoginAbortedException
	{
		Context oldCtx = Context.current();
		// The new context is opened before the old one is disconnected, so a failed login leaves
		// the old context current. Errors while disconnecting are ignored, and the new context
		// becomes the default only at the end.
		Context newCtx = openDBContextInternal(true);
		if (oldCtx != null)
		{
			try
			{
				oldCtx.disconnect();
			}
			catch (Throwable e) {}
		}
		newCtx.beDefault();
	}

	protected Context createContext()
	{
		// Subclasses extend the mapping by overriding getSchemaMapping.
		Context ctx = new Context(getSchemaMapping());
		return ctx;
	}
	
	/**
	 * Default SchemaMapping für AppInstance.
	 * Dieses SchemaMapping beinhaltet die Mappings des Adressdienstes und des Zuordnungsdienstes.
	 */
	public static class DefaultSchemaMapping extends SchemaMapping
	{
		protected void describe()
		{
			importFrom(Adressdienst.getSchemaMapping());
			importFrom(ZuordnungsDienst.getSchemaMapping());
		}
	}
}
