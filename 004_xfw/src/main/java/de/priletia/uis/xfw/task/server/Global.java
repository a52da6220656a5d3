package de.priletia.uis.xfw.task.server;

import java.sql.SQLWarning;

import org.slf4j.Logger;

/** Hilfsfunktionen des Task-Servers. */
public final class Global {

  private Global()
  {
  }

  /** Protokolliert die Kette der SQL-Warnungen. */
  public static void warning( SQLWarning warning, Logger logger )
  {
    // Follows the chain through getNextWarning and logs each warning once; a null argument logs
    // nothing, so callers can pass getWarnings() unchecked.
    for( SQLWarning w = warning; w != null; w = w.getNextWarning() ) {
      logger.warn( "SQL-Warnung {} ({}): {}", w.getErrorCode(), w.getSQLState(), w.getMessage() );
    }
  }
}
