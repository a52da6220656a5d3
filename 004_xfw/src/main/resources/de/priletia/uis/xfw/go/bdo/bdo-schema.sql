-- Benutzerobjekte (Oracle; laeuft auch in H2 im Oracle-Modus). Braucht fw-schema.sql (FW_DIENSTSTELLE).
-- Jede BDO-Klasse hat eine eigene Tabelle mit diesen Spalten (PersBenutzerobjekt) und eine Sequenz <TABELLE>_SEQ.
-- Themen (BdoOrdner): INHALT haelt je Zeile "Klasse:ID" eines enthaltenen Benutzerobjekts.
CREATE TABLE BDO_ORDNER (BDO_ORDNER_NR NUMBER(12) PRIMARY KEY, NAME VARCHAR2(80) NOT NULL, BESCHREIBUNG VARCHAR2(2000),
  BENUTZER VARCHAR2(30), GUELTIGKEITS_DATUM DATE, ERZEUGUNGS_DATUM DATE, LETZTE_AENDERUNG DATE,
  DIENSTSTELLE_NR NUMBER(10) REFERENCES FW_DIENSTSTELLE, INHALT CLOB);
CREATE SEQUENCE BDO_ORDNER_SEQ;
