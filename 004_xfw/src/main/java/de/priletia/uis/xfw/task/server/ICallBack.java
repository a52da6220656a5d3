package de.priletia.uis.xfw.task.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Rückruf eines Clients: der Server vergibt die Client-Id und meldet jeden geänderten Auftrag. */
public interface ICallBack extends Remote {

  void notify( ITask task ) throws RemoteException;

  void setId( int clientId ) throws RemoteException;

  int getId() throws RemoteException;
}
