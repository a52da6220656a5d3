package de.priletia.uis.xfw.task.client;

import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.task.server.ICallBack;
import de.priletia.uis.xfw.task.server.ITask;
import de.priletia.uis.xfw.task.server.RemoteCallBack;
import de.priletia.uis.xfw.task.server.RemoteTaskManager;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verbindung der Anwendung zum Task-Server (RMI, {@code //host:REGISTRY_PORT/TASKMAN_NAME}); der
 * Host kommt aus den Einstellungen {@code app.server.host} bzw. {@code gwdb.server.host}, ohne
 * Host wird nicht verbunden. Änderungen der Verbindung meldet die Property "TaskManager", jeden
 * geänderten Auftrag (Rückruf des Servers) die Property "Task".
 */
public class TaskClientVerwalter
{
	private static final Logger logger = LoggerFactory.getLogger(TaskClientVerwalter.class);
	public static final String PROP_TASK_MANAGER = "TaskManager";
	public static final String PROP_TASK = "Task";

	private static TaskClientVerwalter sInstance;

	private final PropertyChangeSupport mChangeSupport = new PropertyChangeSupport(this);
	private RemoteTaskManager mTaskManager;
	private RemoteCallBack mRemoteCallBack;
	private volatile int mClientId;

	/** Der Rückruf, den der Server aufruft. */
	private final ICallBack mCallBack = new ICallBack()
	{
		@Override
		public void notify(ITask task)
		{
			logger.info("Auftrag {}", task);
			mChangeSupport.firePropertyChange(PROP_TASK, null, task);
		}

		@Override
		public void setId(int clientId)
		{
			mClientId = clientId;
		}

		@Override
		public int getId()
		{
			return mClientId;
		}
	};

	public static synchronized TaskClientVerwalter getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new TaskClientVerwalter();
			sInstance.connect();
		}
		return sInstance;
	}

	/** Verbindet (erneut) mit dem Task-Server. */
	public static void reconnect()
	{
		getInstance().connect();
	}

	/** Trennt die Verbindung beim Beenden der Anwendung; andere Fehler als ein Veto werden nur protokolliert. */
	public static void finish(boolean interactive, Component comp) throws PropertyVetoException
	{
		synchronized (TaskClientVerwalter.class)
		{
			if (sInstance != null)
			{
				sInstance.unregister();
				sInstance.setTaskManager(null);
				if (sInstance.mRemoteCallBack != null)
				{
					try
					{
						UnicastRemoteObject.unexportObject(sInstance.mRemoteCallBack, true);
					}
					catch (Exception ex)
					{
						logger.debug("Rückruf nicht abgemeldet", ex);
					}
					sInstance.mRemoteCallBack = null;
				}
			}
		}
	}

	public String getServerHost()
	{
		AppSettings s = AppSettings.getInstance();
		String host = s.getProperty("app.server.host", null);
		return host != null ? host : s.getProperty("gwdb.server.host", null);
	}

	public String getServerTitle()
	{
		return AppSettings.getInstance().getProperty("SERVER_TITLE", "TaskManager");
	}

	/** @return Der entfernte Task-Manager oder null, wenn nicht verbunden. */
	public synchronized RemoteTaskManager getTaskManager()
	{
		return mTaskManager;
	}

	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		mChangeSupport.addPropertyChangeListener(l);
	}

	private void connect()
	{
		unregister();
		RemoteTaskManager tm = null;
		String host = getServerHost();
		if (host != null && !host.isEmpty())
		{
			AppSettings s = AppSettings.getInstance();
			String url = "//" + host + ":" + s.getProperty("REGISTRY_PORT", "1099") + "/"
					+ s.getProperty("TASKMAN_NAME", "GWDB-TaskManager");
			try
			{
				tm = (RemoteTaskManager) Naming.lookup(url);
				if (mRemoteCallBack == null)
					mRemoteCallBack = new RemoteCallBack(mCallBack, 0);
				tm.register(mRemoteCallBack);
			}
			catch (Exception ex)
			{
				logger.warn("Task-Server {} nicht erreichbar: {}", url, ex.toString());
				tm = null;
			}
		}
		setTaskManager(tm);
	}

	/** Meldet den Rückruf beim bisherigen Server ab (Fehler nur protokolliert). */
	private void unregister()
	{
		RemoteTaskManager tm = getTaskManager();
		if (tm != null)
		{
			try
			{
				tm.unregister(mClientId);
			}
			catch (RemoteException ex)
			{
				logger.debug("Abmelden beim Task-Server", ex);
			}
		}
	}

	private void setTaskManager(RemoteTaskManager tm)
	{
		RemoteTaskManager old;
		synchronized (this)
		{
			old = mTaskManager;
			mTaskManager = tm;
		}
		mChangeSupport.firePropertyChange(PROP_TASK_MANAGER, old, tm);
	}
}
