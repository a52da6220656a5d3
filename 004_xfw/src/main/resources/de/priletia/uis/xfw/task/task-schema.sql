-- Auftraege des Task-Servers (TMDB; Oracle, laeuft auch in H2 im Oracle-Modus). Zeiten in ms seit 1970,
-- STATUS wie ITask (0 wartet, 1 laeuft, 2 fertig, 3 Fehler, 4 abgebrochen), PASSWD verschluesselt (AppUserAuth).
CREATE TABLE GW_SERVER_TASK (TASK_OBJ_ID NUMBER(19) NOT NULL, PROC_NAME VARCHAR2(100) NOT NULL,
  USER_NAME VARCHAR2(30), PASSWD VARCHAR2(200), STARTZEIT NUMBER(19), STATUS NUMBER(2), ENDEZEIT NUMBER(19),
  DIENSTSTELLE_NR NUMBER(10), PRIMARY KEY (TASK_OBJ_ID, PROC_NAME));
-- Protokoll der Prozeduren je Auftragsobjekt (PersProcErrors).
CREATE TABLE GW_TASK_LOG (STARTZEIT DATE, STR VARCHAR2(4000), TASK_OBJ_NR NUMBER(19), POS NUMBER(10));
-- Nur H2: Ersatz der Oracle-Prozeduren, die die Auftraege ausfuehren (stubs/.../gwdb/standin).
CREATE ALIAS GW_TASK_PROTOKOLL FOR "gwdb.standin.TaskProzeduren.protokoll";
