-- Test views: SITE (keylist column, GwDokValidator) -> link SAMPLES -> SAMPLE (GwCM2MColumnDesc,
-- NextMondayValueGenerator, test checker and updater); AU with the model GwAuModel.
create table T_TYP (NR number(5) primary key, TEXT varchar2(50));
insert into T_TYP values (1, 'Gesamt'), (2, 'GW-Stand'), (4, 'Schuettung');
create table T_SITE (ID number(10) primary key, LANGNAME varchar2(50), MESSWERTTYP_NR number(5));
insert into T_SITE values (1, 'Brunnen A', 2), (2, 'Quelle B', 4), (3, 'Anlage C', 1);
create table T_SAMPLE (SID number(10) primary key, SITE_ID number(10), VALUE_CM number(10), TAKEN timestamp);
insert into T_SAMPLE values (10, 1, 1234, timestamp '2024-01-03 08:00:00'), (11, 1, 50, timestamp '2023-12-27 08:00:00'),
  (20, 2, 7, null);
create table T_AU (AU_ID number(10) primary key, AU_NR number(10), BEMERKUNG varchar2(50), MO_TOPOLOGIE_NR number(2), DATUM timestamp);
insert into T_AU values (1, 100, 'x', 2, null), (2, 100, 'x', 2, null), (3, 200, 'y', 1, null);

insert into XCNF_VIEW (VIEW_NAME, VQ1, SORT_LIST, VALIDATOR_TYPE, UPDATER_TYPE, MODEL_TYPE) values
  ('TYP', 'select NR, TEXT from T_TYP', null, null, null, null),
  ('SITE', 'select s.ID, s.LANGNAME, s.MESSWERTTYP_NR from T_SITE s', 's.ID', 'de.priletia.uis.gwdb.xcnfext.editor.GwDokValidator', null, null),
  ('SAMPLE', 'select p.SID, p.SITE_ID, p.VALUE_CM, p.TAKEN from T_SAMPLE p', 'p.TAKEN', null, 'xcnf.core.view.ViewModelTest$Recorder', null),
  ('AU', 'select a.AU_ID, a.AU_NR, a.BEMERKUNG, a.MO_TOPOLOGIE_NR, a.DATUM from T_AU a', 'a.AU_ID', null, null,
   'de.priletia.uis.gwdb.xcnfext.editor.GwAuModel');
insert into XCNF_TABLE values ('SITE', 's', 'T_SITE', null), ('SAMPLE', 'p', 'T_SAMPLE', null), ('AU', 'a', 'T_AU', null);
insert into XCNF_KEY (VIEW_NAME, COLUMN_SYN, TABLE_SYN, DB_COLUMN, WRITE_KEY) values
  ('SITE', 'ID', 's', 'ID', '1'), ('SAMPLE', 'SID', 'p', 'SID', '1'), ('AU', 'AU_ID', 'a', 'AU_ID', '1');
insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, RS_INDEX, TABLE_SYN, DB_COLUMN, DATA_TYPE, TYPE_PARAMS, COLUMN_LABEL,
  INIT_TYPE, UPDATE_TYPE, UPDATE_PARAMS) values
  ('TYP', 'NR', 1, null, 'NR', 'Integer', null, null, null, null, null),
  ('TYP', 'TEXT', 2, null, 'TEXT', 'String', null, null, null, null, null),
  ('SITE', 'ID', 1, 's', 'ID', 'Long', null, null, null, null, null),
  ('SITE', 'LANGNAME', 2, 's', 'LANGNAME', 'String', null, 'Name', null, null, null),
  ('SITE', 'MESSWERTTYP_NR', 3, 's', 'MESSWERTTYP_NR', 'Keylist', 'TYP', null, null, null, null),
  ('SAMPLE', 'SID', 1, 'p', 'SID', 'Long', null, null, null, null, null),
  ('SAMPLE', 'SITE_ID', 2, 'p', 'SITE_ID', 'Long', null, null, null, null, null),
  ('SAMPLE', 'VALUE_CM', 3, 'p', 'VALUE_CM', 'de.priletia.uis.gwdb.xcnfext.editor.GwCM2MColumnDesc', null, null, null,
   'xcnf.core.view.ViewModelTest$NonNegative', null),
  ('SAMPLE', 'TAKEN', 4, 'p', 'TAKEN', 'Date', null, null, 'de.priletia.uis.gwdb.xcnfext.editor.NextMondayValueGenerator', null, null),
  ('AU', 'AU_ID', 1, 'a', 'AU_ID', 'Long', null, null, null, null, null),
  ('AU', 'AU_NR', 2, 'a', 'AU_NR', 'Long', null, null, null, null, null),
  ('AU', 'BEMERKUNG', 3, 'a', 'BEMERKUNG', 'String', null, null, null, null, null),
  ('AU', 'MO_TOPOLOGIE_NR', 4, 'a', 'MO_TOPOLOGIE_NR', 'Integer', null, null, null, null, null),
  ('AU', 'DATUM', 5, 'a', 'DATUM', 'Date', null, null, null, 'de.priletia.uis.gwdb.xcnfext.editor.DateValueChecker',
   '01.01.2000 14:30:00');
insert into XCNF_VIEW_CAP (VIEW_NAME, PROFILE_NR, VIEWABLE, EDITABLE, INSERT_RIGHT, UPDATE_RIGHT, DELETE_RIGHT) values
  ('SITE', 0, '1', '1', '1', '1', '1'), ('SAMPLE', 0, '1', '1', '1', '1', '1'), ('AU', 0, '1', '1', '0', '1', '0');
insert into XCNF_KEYLIST (SL_NAME, VIEW_NAME, KEY_COLUMN, VALUE_COLUMN) values ('TYP', 'TYP', 'NR', 'TEXT');
insert into XCNF_LINK (MASTER_VIEW, LINK_NAME, DETAIL_VIEW) values ('SITE', 'SAMPLES', 'SAMPLE');
insert into XCNF_LINK_COLUMN (MASTER_VIEW, LINK_NAME, DETAIL_COLUMN, MASTER_COLUMN) values ('SITE', 'SAMPLES', 'SITE_ID', 'ID');
