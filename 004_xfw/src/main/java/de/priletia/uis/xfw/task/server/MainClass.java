/*
 * Starts the task manager as an RMI service. main creates an instance and calls start, which reads
 * ports, host and name from system properties, tries to create a local RMI registry, creates the
 * remote task manager and binds it under a name. If anything is thrown, handleException logs it
 * and exit closes the task database and ends the JVM with -1. The RMI host name is set before the
 * registry and remote object are created, so that the objects exported afterwards use it.
 */
package de.priletia.uis.xfw.task.server;

import de.priletia.uis.xfw.util.ModuleInfo;
import de.priletia.uis.xfw.util.ModuleManifestInfo;

import java.awt.GraphicsEnvironment;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainClass {

  private static final Logger logger = LoggerFactory.getLogger( MainClass.class );

  private static final String REG_PORT_PROPERTY = "REGISTRY_PORT";
  private static final String TM_PORT_PROPERTY = "TASKMAN_PORT";
  private static final String TM_NAME_PROPERTY = "TASKMAN_NAME";
  private static final String ALT_SERVER_HOST_PROPERTY = "gwdb.server.host";
  private static final String SERVER_HOST_PROPERTY = "app.server.host";
  private static final String SERVER_TITLE_PROPERTY = "SERVER_TITLE";
  private static final int REG_PORT_DEFAULT = 1099;
  private static final String TM_NAME_DEFAULT = "GWDB-TaskManager";

  public static void main( String[] args )
  {
    // start TaskManager

    MainClass instance = new MainClass();

    try {
      // On success main simply returns and never calls exit.
      instance.start( args );
    } catch( Throwable error ) {
      instance.handleException( error );
      instance.exit();
    }
  }

  /**
   * Protected hook that subclasses can override; the default only logs the error.
   */
  protected void handleException( Throwable error )
  {
    logger.error( "Task Manager exception: ", error );
  }

  protected void printInfo()
  {
    if( logger.isInfoEnabled() ) {
      String title = System.getProperty( SERVER_TITLE_PROPERTY, "TaskManager" );
      ModuleManifestInfo info = new ModuleManifestInfo( title, getClass().getName() );
      logger.info( ModuleInfo.listModules( info ) );
    }
  }

  public void start( String[] args ) throws Exception
  {
    printInfo();

    // Falls back to 1099 when REGISTRY_PORT is unset or not a number.
    int regPort = readPort( REG_PORT_PROPERTY, REG_PORT_DEFAULT );
    String tmName = System.getProperty( TM_NAME_PROPERTY, TM_NAME_DEFAULT );

    String hostString = System.getProperty( SERVER_HOST_PROPERTY );
    // The alternate property is only read when the primary one is absent. An empty primary value
    // does not fall back: it turns into null below, and java.rmi.server.hostname is then left
    // untouched.
    if( hostString == null ) hostString = System.getProperty( ALT_SERVER_HOST_PROPERTY );
    if( hostString != null && hostString.length() > 0 ) {
      System.setProperty( "java.rmi.server.hostname", hostString );
    } else {
      hostString = null;
    }

    if( logger.isInfoEnabled() ) {
      logger.info( "Starting TaskManager..." );
      logger.info( "{}", new Date() );
      logger.info( "Server-Host:      " + hostString );
      logger.info( "Registry-Port:    " + regPort );
      logger.info( "TaskManager-Name: " + tmName );
      logger.info( "Headless:         " + GraphicsEnvironment.isHeadless() );
    }

    // By default the task manager shares the registry's port.
    int tmPortDefault = regPort; // verwende Port der Registry fuer den TaskManager

    try {
      // Erstelle eigene Registry auf überschriebbaren Port (wenn exisiert,
      // wird dann exc geworfen)
      logger.info( "Creating Registry on port {} ...", regPort );
      LocateRegistry.createRegistry( regPort );
      logger.info( "Registry created" );
    } catch( Exception exc ) {
      logger.error( "Warning: Registry creation failed on port " + regPort, exc );
      // TASKMAN_PORT, read next, can still override this 0.
      tmPortDefault = 0; // wenn eigene Registry nicht gestartet, verwende zufälligen Port
    }

    // Server bind an Port/Name (überschreibbar durch TASKMAN_PORT und TASKMAN_NAME)
    int tmPort = readPort( TM_PORT_PROPERTY, tmPortDefault );

    logger.info( "TaskManager-Port: " + tmPort );

    logger.info( "Creating RemoteTaskManager on port {} ...", tmPort );
    RemoteTaskManager tm = TaskManagerFactory.createRemote( tmPort );
    logger.info( "RemoteTaskManager created" );
    logger.info( "{}", tm );

    String url;
    // With the default port, a bare name reaches the registry on the local host at 1099. Otherwise
    // the URL leaves the host empty and gives the port, e.g. regPort 2000 gives
    // "//:2000/GWDB-TaskManager".
    if( regPort == 1099 ) { // default-port
      url = tmName;
    } else {
      url = "//:" + regPort + "/" + tmName;
    }

    try {
      logger.info( "Rebinding RemoteTaskManager for name: " + url );
      // rebind replaces any object already bound under the same name instead of failing.
      Naming.rebind( url, tm );
      logger.info( "Rebind successful" );
    } catch( Exception exc ) {
      logger.error( "Rebind failed for " + url, exc );
      // Rethrowing lets main run handleException and exit.
      throw exc;
    }
    
    logger.info( "TaskManager successfully started" );
  }

  public void exit()
  {
    // Close errors are swallowed so that System.exit is always reached.
    try {
      TMDB.close();
    } catch( Throwable t ) {
    }
    System.exit( -1 );
  }

  /**
   * Den ServerPort gemäss der Property oder ihrem Default errechnen. Bei Fehlern
   * wird der Default benutzt.
   */
  private static int readPort( String propName, int defPort )
  {
    // No range check is done, so any parsable value is used, including a negative one; "abc"
    // yields defPort.
    String portString = System.getProperty( propName );
    if( portString != null ) {
      try {
        return Integer.parseInt( portString );
      } catch( NumberFormatException exc ) {
      }
    }
    return defPort;
  }

}
