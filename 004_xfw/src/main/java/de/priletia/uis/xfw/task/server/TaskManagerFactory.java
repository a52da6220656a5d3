package de.priletia.uis.xfw.task.server;

import java.rmi.server.UnicastRemoteObject;

/** Erzeugt den Task-Manager des Servers mit der Datenbank aus den Anwendungseinstellungen. */
public final class TaskManagerFactory {

  private TaskManagerFactory()
  {
  }

  /** Verbindet TMDB, übernimmt die gespeicherten Aufträge und exportiert den Manager auf dem Port (0: beliebig). */
  public static RemoteTaskManager createRemote( int port ) throws Exception
  {
    TMDB.init();
    TMDB.connect();
    TaskManager tm = new TaskManager();
    TMDB.readTaskTable( tm );
    return (RemoteTaskManager) UnicastRemoteObject.exportObject( tm, port );
  }
}
