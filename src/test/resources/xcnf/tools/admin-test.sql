-- The admin database and views: V, BAD (id key not in the query) to upgrade, K for key setup, C with columns,
-- V_DEL with rows in all 16 view tables, W without write keys, R to rename.
runscript from 'classpath:xcnf/tools/admin.sql';
create table T (ID number(10) primary key, NAME varchar2(50) not null, KIND number(5));
insert into T values (1, 'eins', 1), (2, 'zwei', 2);
insert into XCNF_VIEW (VIEW_NAME, VQ1) values ('V', '--@dbspec LABEL t.NAME
--@param min.id 0
select t.ID, t.NAME, t.KIND, upper(t.NAME) LABEL from T t where t.ID > ${min.id}'), ('C', 'select 1 A, 2 B from dual'),
  ('V_DEL', null), ('W', 'select 1 NR from dual'), ('R', null), ('K', 'select t.ID, t.NAME from T t'),
  ('BAD', 'select t.ID A from T t');
insert into XCNF_KEY (VIEW_NAME, COLUMN_SYN, TABLE_SYN, DB_COLUMN, ID_KEY, WRITE_KEY) values ('V', 'ID', '*', '*', '1', '1'),
  ('V_DEL', 'X', 'X', 'X', '1', '1'), ('BAD', 'A', 'Z', null, '1', null);
insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, RS_INDEX, DATA_TYPE) values ('C', 'A', 0, 'Integer'), ('C', 'B', 1, 'Integer'),
  ('V_DEL', 'X', 0, 'String'), ('W', 'NR', 0, 'Integer'), ('R', 'X', 0, 'String');
insert into XCNF_VIEW_CAP (VIEW_NAME, PROFILE_NR, EDITABLE, INSERT_RIGHT, UPDATE_RIGHT, DELETE_RIGHT) values
  ('V', 0, '1', '1', '1', '1'), ('V_DEL', 0, '1', '1', '1', '1'), ('W', 0, '1', '1', '1', '1'), ('K', 0, '1', '1', '1', '1');
insert into XCNF_COLUMN_CAP values (0, 'V_DEL', 'X', '1', '1', 2, 2);
insert into XCNF_TABLE values ('V_DEL', 'X', 'X', null);
insert into XCNF_KEYLIST (SL_NAME, VIEW_NAME, KEY_COLUMN) values ('SL_DEL', 'V_DEL', 'X');
insert into XCNF_LINK (MASTER_VIEW, LINK_NAME, DETAIL_VIEW) values ('V_DEL', 'L', 'W'), ('C', 'L', 'V_DEL'), ('R', 'L', 'W');
insert into XCNF_LINK_COLUMN values ('V_DEL', 'L', 'NR', 'X', null), ('C', 'L', 'X', 'A', null);
insert into XCNF_PROPERTY values ('V_DEL', 256, null);
insert into XCNF_SELECT values ('V_DEL', 'U', 'S', null);
insert into XCNF_TAB values ('V_DEL', 'TAB', 1);
insert into XCNF_VIEW_LAYOUT (PROFILE_NR, VIEW_NAME, CONTEXT) values (0, 'V_DEL', '*'), (2, 'V_DEL', '*'), (0, 'XButton', '*'),
  (2, 'XButton', '*');
insert into XCNF_PARAMETER values ('V_DEL', 0, 'P', 'v');
insert into XCNF_BUTTON values ('Admin', 'Weg', 'V_DEL', 7), ('Admin', 'Bleibt', 'R', 8);
