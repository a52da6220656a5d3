package de.priletia.uis.xfw.task.server;

import java.io.Serializable;

/**
 * Ein Auftrag des Task-Servers, wie ihn die Clients sehen: Prozedur {@link #getProcedure()} für das
 * Objekt {@link #getTaskId()} als {@link #getUserId()} zur Startzeit (ms); wird per RMI kopiert.
 */
public interface ITask extends Serializable {

  int WAITING = 0;
  int RUNNING = 1;
  int FINISHED = 2;
  int FAILED = 3;
  int CANCELED = 4;

  long getTaskId();

  String getProcedure();

  String getUserId();

  /** -1: keine Dienststelle */
  int getDstId();

  int getState();

  long getStartTime();

  long getEndTime();

  /** Fehlermeldung eines gescheiterten Laufs, sonst null. */
  String getMessage();
}
