-- The keylist TYP made writable and named as the editor's keylist.
create table SELDATOR_KEYLISTS (VIEW_NAME varchar2(30));
insert into SELDATOR_KEYLISTS values ('TYP');
update XCNF_VIEW set VQ1 = 'select t.NR, t.TEXT from T_TYP t' where VIEW_NAME = 'TYP';
update XCNF_COLUMN set TABLE_SYN = 't' where VIEW_NAME = 'TYP';
insert into XCNF_TABLE values ('TYP', 't', 'T_TYP', null);
insert into XCNF_KEY (VIEW_NAME, COLUMN_SYN, TABLE_SYN, DB_COLUMN, WRITE_KEY) values ('TYP', 'NR', 't', 'NR', '1');
insert into XCNF_VIEW_CAP (VIEW_NAME, PROFILE_NR, VIEWABLE, EDITABLE, INSERT_RIGHT, UPDATE_RIGHT, DELETE_RIGHT) values
  ('TYP', 0, '1', '1', '1', '1', '1');
