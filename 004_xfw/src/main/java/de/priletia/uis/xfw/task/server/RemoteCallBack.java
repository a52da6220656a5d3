/*
 * Exports a local ICallBack as an RMI object on the given port, so remote callers can reach it.
 * Each of its three methods forwards to the wrapped callback unchanged.
 */
package de.priletia.uis.xfw.task.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RemoteCallBack extends UnicastRemoteObject implements ICallBack {

  private static final long serialVersionUID = 5322821066568818070L;
  
  private final ICallBack mCallback;

  public RemoteCallBack( ICallBack callback, int port ) throws RemoteException
  {
    super( port );
    mCallback = callback;
  }

  @Override
  public void notify( ITask task ) throws RemoteException
  {
    mCallback.notify( task );
  }

  @Override
  public void setId( int clientId ) throws RemoteException
  {
    mCallback.setId( clientId );
  }

  @Override
  public int getId() throws RemoteException
  {
    return mCallback.getId();
  }
}
