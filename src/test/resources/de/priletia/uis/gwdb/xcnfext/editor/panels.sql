-- Besides xcnf/view/views.sql: SITE's link panes PAR_FEHLEND (SAMPLE) and NICHT_BEAUFTRAGT (SAMPLE_G with
-- GwMWGueteUpdater), and its link DOKS to the documents (DOK).
create table T_DOK (DOK_ID number(10) primary key, SITE_ID number(10), URL varchar2(500), LANGNAME varchar2(100));
insert into XCNF_VIEW (VIEW_NAME, VQ1, SORT_LIST, UPDATER_TYPE) values
  ('SAMPLE_G', 'select p.SID, p.SITE_ID, p.VALUE_CM, p.TAKEN from T_SAMPLE p', 'p.SID', 'de.priletia.uis.gwdb.xcnfext.editor.GwMWGueteUpdater'),
  ('DOK', 'select d.DOK_ID, d.SITE_ID, d.URL, d.LANGNAME from T_DOK d', 'd.DOK_ID', null);
insert into XCNF_TABLE values ('SAMPLE_G', 'p', 'T_SAMPLE', null), ('DOK', 'd', 'T_DOK', null);
insert into XCNF_KEY (VIEW_NAME, COLUMN_SYN, TABLE_SYN, DB_COLUMN, WRITE_KEY) values
  ('SAMPLE_G', 'SID', 'p', 'SID', '1'), ('DOK', 'DOK_ID', 'd', 'DOK_ID', '1');
insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, RS_INDEX, TABLE_SYN, DB_COLUMN, DATA_TYPE)
  select 'SAMPLE_G', COLUMN_NAME, RS_INDEX, TABLE_SYN, DB_COLUMN, DATA_TYPE from XCNF_COLUMN where VIEW_NAME='SAMPLE';
insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, RS_INDEX, TABLE_SYN, DB_COLUMN, DATA_TYPE) values
  ('DOK', 'DOK_ID', 1, 'd', 'DOK_ID', 'Long'), ('DOK', 'SITE_ID', 2, 'd', 'SITE_ID', 'Long'),
  ('DOK', 'URL', 3, 'd', 'URL', 'String'), ('DOK', 'LANGNAME', 4, 'd', 'LANGNAME', 'String');
insert into XCNF_VIEW_CAP (VIEW_NAME, PROFILE_NR, VIEWABLE, EDITABLE, INSERT_RIGHT, UPDATE_RIGHT, DELETE_RIGHT) values
  ('SAMPLE_G', 0, '1', '1', '1', '1', '1'), ('DOK', 0, '1', '1', '1', '1', '1');
insert into XCNF_LINK (MASTER_VIEW, LINK_NAME, DETAIL_VIEW, PANE_POS) values
  ('SITE', 'PAR_FEHLEND', 'SAMPLE', 1), ('SITE', 'NICHT_BEAUFTRAGT', 'SAMPLE_G', 2), ('SITE', 'DOKS', 'DOK', null);
insert into XCNF_LINK_COLUMN (MASTER_VIEW, LINK_NAME, DETAIL_COLUMN, MASTER_COLUMN) values
  ('SITE', 'PAR_FEHLEND', 'SITE_ID', 'ID'), ('SITE', 'NICHT_BEAUFTRAGT', 'SITE_ID', 'ID'), ('SITE', 'DOKS', 'SITE_ID', 'ID');
