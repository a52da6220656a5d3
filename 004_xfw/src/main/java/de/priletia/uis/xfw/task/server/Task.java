/*
 * Holds one task's key (object id plus procedure name), the submitting user and the state fields
 * that TaskManager sets as a run moves from WAITING through RUNNING to FINISHED, FAILED or
 * CANCELED; clients receive serialized copies through RMI.
 */
package de.priletia.uis.xfw.task.server;

/**
 * Ein Auftrag (eine Zeile von GW_SERVER_TASK). Das Passwort ist mit dem Schlüssel von AppUserAuth
 * verschlüsselt ({@code getJdbcPasswordEncoded()}) und geht nicht an die Clients.
 */
public class Task implements ITask {

  private static final long serialVersionUID = 1L;

  private final long mTaskId;
  private final String mUserId;
  /**
   * Transient, so a serialized copy sent to a client carries null here; only the server-side
   * instance keeps the encoded password that TaskManager decodes before it connects.
   */
  private final transient String mPassWd;
  private final String mProcedure;
  private final int mDstId;
  /**
   * Milliseconds since the epoch, compared with System.currentTimeMillis() to decide when the task
   * is due.
   */
  private long mStartTime;
  private long mEndTime;
  /**
   * Each new task starts as WAITING, so the wakeup thread will pick it up.
   */
  private int mState = WAITING;
  private String mMessage;

  public Task( long taskObjId, String userName, String passwd, String procName, int dstId )
  {
    mTaskId = taskObjId;
    mUserId = userName;
    mPassWd = passwd;
    mProcedure = procName;
    mDstId = dstId;
  }

  @Override
  public long getTaskId()
  {
    return mTaskId;
  }

  @Override
  public String getUserId()
  {
    return mUserId;
  }

  public String getPassWd()
  {
    return mPassWd;
  }

  @Override
  public String getProcedure()
  {
    return mProcedure;
  }

  @Override
  public int getDstId()
  {
    return mDstId;
  }

  @Override
  public long getStartTime()
  {
    return mStartTime;
  }

  public void setStartTime( long startTime )
  {
    mStartTime = startTime;
  }

  @Override
  public long getEndTime()
  {
    return mEndTime;
  }

  public void setEndTime( long endTime )
  {
    mEndTime = endTime;
  }

  @Override
  public int getState()
  {
    return mState;
  }

  public void setState( int state )
  {
    mState = state;
  }

  @Override
  public String getMessage()
  {
    return mMessage;
  }

  public void setMessage( String message )
  {
    mMessage = message;
  }

  @Override
  public String toString()
  {
    return mProcedure + "(" + mTaskId + ") " + mUserId + " Status " + mState;
  }
}
