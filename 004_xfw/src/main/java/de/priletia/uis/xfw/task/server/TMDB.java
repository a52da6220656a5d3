/*
 * Keeps the task manager's task table in a database through static state only: one shared
 * connection and a table name fixed when the class loads. An init overload must set the driver and
 * URL before connect opens the connection. readTaskTable then restores all stored tasks into a
 * TaskManager at startup, and create/update/deleteTaskEntry mirror later changes row by row.
 * createStatement and executeUpdate retry once after a reconnect that reuses the last stored
 * credentials.
 */
package de.priletia.uis.xfw.task.server;

import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.go.PersQuery;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TMDB {

  private static final Logger logger =  LoggerFactory.getLogger( TMDB.class );

  private static final String NL = System.getProperty( "line.separator" );
  /**
   * Read once at class load; it gates the SQL and per-task logging in the write methods.
   */
  private static final boolean DBLOG = AppSettings.getInstance().getDBPrintouts();
  private static final String SEP = ", ";
  
  public static String driver;

  public static String host = "host";

  private static String mUser;

  private static String mPasswd;

  /**
   * null means no DST filter; only the three-argument init sets it, and the other init leaves it
   * unchanged.
   */
  private static Integer mFilterDstId;

  private static String mTable;

  /**
   * Die aktuelle Connection
   */
  private static Connection con = null;

  /*
   * Statics
   */
  static {
    AppSettings settings = AppSettings.getInstance();
    String schemaName = settings.getDBAppSchemaName();
    String tableName = settings.getProperty( "task.server.TABLE", "GW_SERVER_TASK" );
    // A configured name that contains a dot is taken as already qualified. Otherwise the schema is
    // prefixed, e.g. schema APP with the default gives "APP.GW_SERVER_TASK".
    if( tableName.indexOf( '.' ) < 0 && schemaName != null && !schemaName.isEmpty() ) {
      mTable = schemaName + "." + tableName;
    } else {
      mTable = tableName;
    }
  }

  /**
   * Stelle die Verbindungsparameter zur (Backend-)Datenbank aus den
   * Applikationseinstellungen bereit.
   */
  public static void init() throws Exception
  {
    // Datenbank Zugangsdaten aus AppSettings
    driver = AppSettings.getInstance().getDatabaseDriver();
    host = AppSettings.getInstance().getDatabaseURL();
    if( host == null ) throw new Exception( "DB URL nicht konfiguriert");
  }

  /**
   * Stelle die Verbindungsparameter zur (Backend-)Datenbank bereit.
   * 
   * @param databaseDriver
   * @param databaseURL
   * @param filterDstId kann null sein -> kein Filtern nach DST
   */
  public static void init( final String databaseDriver, final String databaseURL, final Integer filterDstId )
  {
    driver = databaseDriver;
    host = databaseURL;
    mFilterDstId = filterDstId;
  }

  /**
   * Connect to the task db with the given user and password.
   *
   * @param user the databasesuer
   * @param password the databasepasswd
   * @throws SQLException
   * @throws ClassNotFoundException
   */
  public static void connect( final String user, final String password ) throws SQLException, ClassNotFoundException
  {
    // The credentials are kept so that reconnect can reopen the connection later.
    mUser = user;
    mPasswd = password;

    // load driver class
    //
    Class.forName( driver );

    if( logger.isInfoEnabled() ) {
      logger.info( "  Connect" + NL + "        Host: " + host + NL + "        User: " + mUser );
    }

    // retrieve connection and store it
    //
    con = DriverManager.getConnection( host, mUser, mPasswd );
  }
  
  /**
   * Connect to the task db via AppUserAuth.
   * 
   * @throws SQLException
   * @throws ClassNotFoundException
   */
  public static void connect() throws SQLException, ClassNotFoundException
  {
    // load driver class
    //
    Class.forName( driver );
    boolean connected = false;
    mUser = AppUserAuth.getInstance().getJdbcUser();
    mPasswd = AppUserAuth.getInstance().getJdbcPassword();
    // A missing user fails at once, without any connection attempt.
    if( mUser == null || mUser.isEmpty() ) {
      throw new SQLException( "no database user specified" );
    }

    // Retries every 5 seconds with no upper limit. Only an interrupt during the sleep ends the
    // loop, by throwing the last connection error.
    do {
      if( logger.isInfoEnabled() ) {
        logger.info( "  Connect" + NL + "        Host: " + host + NL + "        User: " + mUser );
      }
      // retrieve connection and store it
      //
      try {
        con = DriverManager.getConnection( host, mUser, mPasswd );
        Global.warning( con.getWarnings(), logger );
        connected = true;
      } catch( SQLException err ) {
        // Fehler protokollieren
        if( logger.isErrorEnabled() ) {
          logger.error( "Fehler bei Verbindungsaufbau zur Datenbank", err );
          logger.error( "ErrorCode    = " + err.getErrorCode() );
          logger.error( "SQLState     = " + err.getSQLState() );
          logger.error( "Errormessage = " + err.getMessage() );
        }
        try {
          // 5 Sekunden warten...
          Thread.sleep( 5 * 1000 );
          logger.info( "versuche erneut Verbindungsaufbau zur Datenbank..." );
        } catch( InterruptedException ignore ) {
          throw err;
        }
      }
    } while( !connected );

  }

  /**
   * Close the task db connection.
   *
   * @throws SQLException
   */
  public static void close() throws SQLException
  {
    if( con != null ) {
      con.close();
    }
  }

  /**
   * Alle Tasks aus der temporären Tasktabelle der Datenbank lesen und zum
   * TaskManager hinzufügen.
   * 
   * @param tm
   * @throws SQLException
   */
  public static void readTaskTable( TaskManager tm ) throws SQLException
  {
    // SQL select all rows, optionally filtered by DST
    //
    final Statement stmt = createStatement();
    ResultSet rs = null;
    try {
      // With a filter of 7, rows whose DIENSTSTELLE_NR is NULL, -1 or 7 are read; without a
      // filter, all rows are.
      String query = "SELECT * FROM " + mTable;
      if( mFilterDstId != null ) {
        query += " WHERE DIENSTSTELLE_NR IS NULL OR DIENSTSTELLE_NR = -1 OR DIENSTSTELLE_NR = " + mFilterDstId.intValue();
      }

      logger.info( "Reading task table {} for DST {}", mTable, mFilterDstId );
      if( DBLOG ) logger.info( "SQL: {}", query );
      rs = stmt.executeQuery( query );
  
      // Ergebnis verarbeiten
      //
      int count = 0;
      Task t;
  
      // alle Tasks der Tabelle lesen und hinzufügen
      //
      while( rs.next() ) {
  
        final String pwd = rs.getString( "PASSWD" );
  
        // Task aus der Zeile erzeugen
        // und im TaskManager neu starten
        //
        int dstId = rs.getInt( "DIENSTSTELLE_NR" );
        // getInt returns 0 for SQL NULL, so wasNull is needed to map NULL to -1 and keep it apart
        // from a real 0.
        if( rs.wasNull() ) {
          dstId = -1;
        }
        t = new Task( rs.getLong( "TASK_OBJ_ID" ), rs.getString( "USER_NAME" ), pwd, rs.getString( "PROC_NAME" ), dstId );
        t.setStartTime( rs.getLong( "STARTZEIT" ) );
        t.setState( rs.getInt( "STATUS" ) );
        t.setEndTime( rs.getLong( "ENDEZEIT" ) );
        
        // Each row becomes a new Task that is handed to the manager at once, so tasks from rows
        // before a failure are already restarted when an SQLException propagates.
        tm.restartTask( t );
        count++;
        PersQuery.adjustFetchSize( rs, count );
      }
      logger.info( "Task table read, #tasks: " + count );
    } finally {
      // Closing the statement also closes its ResultSet. The wakeup restart after this block only
      // runs when the read succeeded.
      close( stmt );
    }
    // Wakeup task starten
    tm.restartWakeup();
  }

  /**
   * Neuen Taskeintrag erstellen
   *
   * @param t
   * @throws SQLException
   */
  public static void createTaskEntry( Task t ) throws SQLException
  {
    String pwd = t.getPassWd();

    // Only the three text fields are bound as parameters; the numbers are concatenated. The order
    // of the placeholders (PROC_NAME, USER_NAME, PASSWD) must match the order of the arguments
    // passed to executeUpdate below.
    String sql = "INSERT INTO " + mTable
        + " (TASK_OBJ_ID,PROC_NAME,USER_NAME,PASSWD,STARTZEIT,STATUS,ENDEZEIT,DIENSTSTELLE_NR) VALUES (" + t.getTaskId() + SEP
        + "?" + SEP + "?" + SEP + "?" + SEP + t.getStartTime() + SEP + t.getState() + SEP
        + t.getEndTime() + SEP + t.getDstId() + ")";

    if( DBLOG && logger.isInfoEnabled() ) {
      logger.info( "SQL: " + sql );
      // Times are passed to Date as milliseconds; a value of 0 or below is logged as an empty
      // string.
      long startTime = t.getStartTime();
      long endTime = t.getEndTime();
      logger.info( "  Create TaskEntry" + NL + "        ID:        " + t.getTaskId() + NL + "        Procedure: " + t.getProcedure()
          + NL + "        User:      " + t.getUserId() + NL + "        StartTime: " + (startTime > 0 ? new Date( startTime ).toString() : "")
          + NL + "        EndTime:   " + (endTime > 0 ? new Date( endTime ).toString() : "") + NL + "        State:     " + t.getState() );
    }

    executeUpdate( sql, t.getProcedure(), t.getUserId(), pwd );
  }

  /**
   * Bestehenden Task mit seiner aktuellen ID updaten
   *
   * @param t
   * @throws SQLException
   */
  public static void updateTaskEntry( Task t ) throws SQLException
  {
    // SQL update current row
    //
    String sql = "UPDATE " + mTable + " SET STARTZEIT = " + t.getStartTime() + SEP + "STATUS = " + t.getState() + SEP + "ENDEZEIT = "
        + t.getEndTime() + " WHERE TASK_OBJ_ID = " + t.getTaskId() + " AND PROC_NAME = ?";

    if( DBLOG && logger.isInfoEnabled() ) {
      logger.info( "SQL: " + sql );
      long startTime = t.getStartTime();
      long endTime = t.getEndTime();
      logger.info( "  Update TaskEntry" + NL + "        ID:        " + t.getTaskId() + NL + "        Procedure: " + t.getProcedure() + NL
          + "        StartTime: " + (startTime > 0 ? new Date( startTime ).toString() : "") + NL + "        EndTime:   "
          + (endTime > 0 ? new Date( endTime ).toString() : "") + NL + "        State:     " + t.getState() );
    }

    // The row is found by task id plus procedure name. Only start time, status and end time
    // change, and a missing row is not reported because the update count is ignored.
    executeUpdate( sql, t.getProcedure() );
  }

  /**
   * Task der Tabelle löschen
   *
   * @param t
   * @throws SQLException
   */
  public static void deleteTaskEntry( Task t ) throws SQLException
  {
    // SQL delete current row
    //
    String sql = "DELETE from " + mTable + " WHERE TASK_OBJ_ID = " + t.getTaskId() + " AND PROC_NAME = ?";

    if( DBLOG && logger.isInfoEnabled() ) {
      logger.info( "SQL: " + sql );

      logger.info( "  Delete TaskEntry" + NL + "        ID:        " + t.getTaskId() + NL + "        Procedure: " + t.getProcedure() );
    }

    // A task with no matching row is deleted silently, since the affected row count is not
    // checked.
    executeUpdate( sql, t.getProcedure() );
  }
  
  /**
   * Uses the two-argument connect, which makes a single attempt without the retry loop, with
   * whichever credentials were stored last.
   */
  private static void reconnect() throws SQLException
  {
    try {
      con.close();
    } catch( SQLException e ) {
      // ignore
    }

    try {
      connect( mUser, mPasswd );
    } catch( ClassNotFoundException e ) {
      // ignore
    }
  }
  
  /**
   * Makes one retry after a reconnect. If that retry fails too, the first exception is thrown, not
   * the later one.
   */
  private static Statement createStatement() throws SQLException
  {
    try {
      return con.createStatement();
    } catch( SQLException ex ) {
      try {
        reconnect();
        return con.createStatement();
      } catch( SQLException exx ) {
        throw ex;
      }
    }
  }
  
  /**
   * Parameters are bound by position starting at 1. On any SQLException the statement is closed,
   * the connection rebuilt and the update run once more. A second failure rethrows the original
   * exception.
   */
  private static void executeUpdate( String sql, Object... params ) throws SQLException
  {
    PreparedStatement stmt = null;
    try {
      stmt = con.prepareStatement( sql );
      int index = 1;
      for( Object obj : params ) {
        stmt.setObject( index++, obj );
      }
      stmt.executeUpdate();
    } catch( SQLException ex ) {
      try {
        if (stmt != null) {
          // Setting stmt to null keeps the finally block from closing the failed statement a
          // second time.
          close( stmt ); stmt = null;
        }
        
        reconnect();
        stmt = con.prepareStatement( sql );
        int index = 1;
        for( Object obj : params ) {
          stmt.setObject( index++, obj );
        }
        stmt.executeUpdate();
      } catch( SQLException exx ) {
        throw ex;
      }
    } finally {
      if( stmt != null ) {
        close( stmt );
      }
    }
  }
  
  /**
   * Close errors are swallowed so that cleanup in a finally block cannot hide the exception
   * already in flight.
   */
  private static void close( Statement stmt )
  {
    try {
      stmt.close();
    } catch( SQLException e ) {
      // Ignore
    }
  }
}
