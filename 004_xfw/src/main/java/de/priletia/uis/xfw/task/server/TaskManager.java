/*
 * Keeps the server's task list in memory, writes each change through TMDB and pushes changed tasks
 * to the registered client callbacks. submit adds a task and wakes the single wakeup thread, which
 * sleeps until the earliest waiting start time, marks that task RUNNING and hands it to a thread
 * pool. run then calls the procedure with the task id as the task's own database user and records
 * FINISHED or FAILED.
 */
package de.priletia.uis.xfw.task.server;

import de.priletia.uis.xfw.AppUserAuth;

import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Führt die Aufträge aus: ein Weck-Thread startet jeden wartenden Auftrag zu seiner Startzeit, der
 * Lauf ruft die Prozedur mit der Objekt-Id als Benutzer des Auftrags. Jede Änderung geht nach
 * GW_SERVER_TASK (TMDB) und an alle angemeldeten Clients.
 */
public class TaskManager implements RemoteTaskManager {

  private static final Logger logger = LoggerFactory.getLogger( TaskManager.class );

  /**
   * Guarded by this object's monitor; each change to the list or to a listed task's state happens
   * in synchronized code.
   */
  private final List<Task> mTasks = new ArrayList<>();
  /**
   * A concurrent map because register, unregister and inform run without the monitor, and inform
   * may unregister while iterating.
   */
  private final Map<Integer, ICallBack> mClients = new ConcurrentHashMap<>();
  private final AtomicInteger mLastClientId = new AtomicInteger();
  /**
   * A cached pool, so a long procedure does not hold up other due tasks.
   */
  private final ExecutorService mRunner = Executors.newCachedThreadPool();
  private Thread mWakeup;

  /** Übernimmt einen gespeicherten Auftrag; einer, der beim Ende des Servers lief, läuft erneut. */
  public synchronized void restartTask( Task t )
  {
    // A task left RUNNING by a stopped server is reset to WAITING so the wakeup thread starts it
    // again.
    if( t.getState() == ITask.RUNNING ) t.setState( ITask.WAITING );
    mTasks.add( t );
  }

  /** Startet den Weck-Thread (oder weckt ihn). */
  public synchronized void restartWakeup()
  {
    if( mWakeup == null || !mWakeup.isAlive() ) {
      mWakeup = new Thread( this::wakeup, "TaskManager-Wakeup" );
      mWakeup.setDaemon( true );
      mWakeup.start();
    } else {
      notifyAll();
    }
  }

  @Override
  public ITask submit( long taskObjId, String procName, String userName, String passwd, int dstId, long startTime )
      throws SQLException
  {
    // PROC_NAME goes into the call as text, so it must be a plain (schema.)name.
    if( procName == null || !procName.matches( "[A-Za-z][\\w$#]*(\\.[A-Za-z][\\w$#]*)*" ) ) {
      throw new IllegalArgumentException( "Ungültiger Prozedurname: " + procName );
    }
    Task t = new Task( taskObjId, userName, passwd, procName, dstId );
    t.setStartTime( startTime );
    // The row is written and the task listed under the monitor, so the wakeup loop cannot see it
    // before it is stored; notifyAll makes a waiting loop recompute its delay for an earlier
    // start.
    synchronized( this ) {
      TMDB.createTaskEntry( t );
      mTasks.add( t );
      notifyAll();
    }
    logger.info( "Auftrag eingereicht: {}", t );
    // Clients are informed after the monitor is released, so slow remote callbacks do not block
    // the task list.
    inform( t );
    return t;
  }

  @Override
  public synchronized List<ITask> getTasks()
  {
    return new ArrayList<>( mTasks );
  }

  @Override
  public boolean cancel( long taskObjId, String procName ) throws SQLException
  {
    Task t;
    synchronized( this ) {
      t = find( taskObjId, procName );
      // Only a WAITING task can be canceled; a running, finished or unknown one gives false.
      if( t == null || t.getState() != ITask.WAITING ) return false;
      t.setState( ITask.CANCELED );
      t.setEndTime( System.currentTimeMillis() );
      TMDB.updateTaskEntry( t );
    }
    inform( t );
    return true;
  }

  @Override
  public synchronized boolean delete( long taskObjId, String procName ) throws SQLException
  {
    Task t = find( taskObjId, procName );
    if( t == null || t.getState() == ITask.RUNNING ) return false;
    TMDB.deleteTaskEntry( t );
    mTasks.remove( t );
    return true;
  }

  @Override
  public void register( ICallBack client ) throws RemoteException
  {
    int id = mLastClientId.incrementAndGet();
    client.setId( id );
    mClients.put( id, client );
    logger.info( "Client {} angemeldet", id );
  }

  @Override
  public void unregister( int clientId )
  {
    if( mClients.remove( clientId ) != null ) logger.info( "Client {} abgemeldet", clientId );
  }

  private Task find( long taskObjId, String procName )
  {
    for( Task t : mTasks ) {
      if( t.getTaskId() == taskObjId && t.getProcedure().equals( procName ) ) return t;
    }
    return null;
  }

  /** Wartet auf den nächsten fälligen Auftrag und übergibt ihn einem Lauf. */
  private synchronized void wakeup()
  {
    try {
      while( true ) {
        Task next = null;
        for( Task t : mTasks ) {
          if( t.getState() == ITask.WAITING && (next == null || t.getStartTime() < next.getStartTime()) ) next = t;
        }
        // Example: start 12000 and now 10000 give a delay of 2000, so the loop waits two seconds
        // unless notified; with no waiting task the delay 0 makes wait block until notifyAll.
        long delay = next == null ? 0 : next.getStartTime() - System.currentTimeMillis();
        if( next != null && delay <= 0 ) {
          // Marked RUNNING at once so the next scan skips it while the pool runs it.
          next.setState( ITask.RUNNING );
          store( next );
          Task t = next;
          mRunner.execute( () -> run( t ) );
        } else {
          // wait releases the monitor, which lets submit, cancel and getTasks proceed while the
          // loop is idle.
          wait( delay );
        }
      }
    } catch( InterruptedException ex ) {
      logger.warn( "Weck-Thread beendet" );
    }
  }

  private void run( Task t )
  {
    inform( t );
    logger.info( "Starte {}", t );
    String pwd = AppUserAuth.getInstance().decValue( t.getPassWd() );
    String message = null;
    boolean ok = false;
    try( Connection con = DriverManager.getConnection( TMDB.host, t.getUserId(), pwd );
        CallableStatement call = con.prepareCall( "{call " + t.getProcedure() + "(?)}" ) ) {
      call.setLong( 1, t.getTaskId() );
      call.execute();
      Global.warning( call.getWarnings(), logger );
      // Commits only when the connection is not in auto-commit mode, so the procedure's changes
      // persist either way.
      if( !con.getAutoCommit() ) con.commit();
      ok = true;
    } catch( SQLException ex ) {
      logger.error( "Auftrag " + t + " fehlgeschlagen", ex );
      message = ex.getMessage();
    }
    // Message, end time and final state are set under the monitor and then stored; a store failure
    // is only logged.
    synchronized( this ) {
      t.setMessage( message );
      t.setEndTime( System.currentTimeMillis() );
      t.setState( ok ? ITask.FINISHED : ITask.FAILED );
      store( t );
    }
    logger.info( "Beendet {}", t );
    inform( t );
  }

  private void store( Task t )
  {
    try {
      TMDB.updateTaskEntry( t );
    } catch( SQLException ex ) {
      logger.error( "Auftrag " + t + " nicht gespeichert", ex );
    }
  }

  /** Meldet den Auftrag allen Clients; ein unerreichbarer wird abgemeldet. */
  private void inform( Task t )
  {
    for( Map.Entry<Integer, ICallBack> e : mClients.entrySet() ) {
      try {
        e.getValue().notify( t );
      } catch( RemoteException ex ) {
        logger.info( "Client {} nicht erreichbar: {}", e.getKey(), ex.toString() );
        // Removing during iteration is allowed on the ConcurrentHashMap; the unreachable client
        // gets no later notifications.
        unregister( e.getKey() );
      }
    }
  }
}
