package de.priletia.uis.xfw.task.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;

/**
 * Der Task-Manager für die Clients: Aufträge (Schlüssel Objekt-Id und Prozedur) einreichen,
 * auflisten, abbrechen und löschen; Rückrufe an- und abmelden.
 */
public interface RemoteTaskManager extends Remote {

  /** @param passwd mit dem Schlüssel von AppUserAuth verschlüsselt */
  ITask submit( long taskObjId, String procName, String userName, String passwd, int dstId, long startTime )
      throws RemoteException, SQLException;

  List<ITask> getTasks() throws RemoteException;

  /** Bricht einen wartenden Auftrag ab; false, wenn es keinen solchen gibt. */
  boolean cancel( long taskObjId, String procName ) throws RemoteException, SQLException;

  /** Löscht einen nicht laufenden Auftrag; false, wenn es keinen solchen gibt. */
  boolean delete( long taskObjId, String procName ) throws RemoteException, SQLException;

  /** Meldet den Rückruf an; er erhält seine Id über {@link ICallBack#setId(int)}. */
  void register( ICallBack client ) throws RemoteException;

  void unregister( int clientId ) throws RemoteException;
}
