-- Stand-ins for the PARAM category (list -> link PAR -> parameters) and the keylist TYP made writable.
create table GW_PARAMLISTE_EDITOR (PARLISTE_NR number(10) primary key, NAME varchar2(50));
create table GW_ZUORD_PL_PARAM_EDITOR (PARLISTE_NR number(10), PARAMETER_NR number(10), primary key (PARLISTE_NR, PARAMETER_NR));
insert into GW_PARAMLISTE_EDITOR values (1, 'Liste A'), (2, 'Liste ''B''');
insert into GW_ZUORD_PL_PARAM_EDITOR values (1, 557), (1, 349), (2, 557);
create table SELDATOR_KEYLISTS (VIEW_NAME varchar2(30));
insert into SELDATOR_KEYLISTS values ('TYP');
update XCNF_VIEW set VQ1 = 'select t.NR, t.TEXT from T_TYP t' where VIEW_NAME = 'TYP';
update XCNF_COLUMN set TABLE_SYN = 't' where VIEW_NAME = 'TYP';
insert into XCNF_VIEW (VIEW_NAME, VQ1) values
  ('EXP_GW_PARAMLISTE_EDITOR', 'select l.PARLISTE_NR, l.NAME from GW_PARAMLISTE_EDITOR l'),
  ('EXP_GW_ZUORD_PL_PARAM_EDITOR', 'select z.PARLISTE_NR, z.PARAMETER_NR from GW_ZUORD_PL_PARAM_EDITOR z');
insert into XCNF_TABLE values ('EXP_GW_PARAMLISTE_EDITOR', 'l', 'GW_PARAMLISTE_EDITOR', null),
  ('EXP_GW_ZUORD_PL_PARAM_EDITOR', 'z', 'GW_ZUORD_PL_PARAM_EDITOR', null), ('TYP', 't', 'T_TYP', null);
insert into XCNF_KEY (VIEW_NAME, COLUMN_SYN, TABLE_SYN, DB_COLUMN, WRITE_KEY) values
  ('EXP_GW_PARAMLISTE_EDITOR', 'PARLISTE_NR', 'l', 'PARLISTE_NR', '1'), ('TYP', 'NR', 't', 'NR', '1'),
  ('EXP_GW_ZUORD_PL_PARAM_EDITOR', 'PARLISTE_NR', 'z', 'PARLISTE_NR', '1'),
  ('EXP_GW_ZUORD_PL_PARAM_EDITOR', 'PARAMETER_NR', 'z', 'PARAMETER_NR', '1');
insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, RS_INDEX, TABLE_SYN, DB_COLUMN, DATA_TYPE) values
  ('EXP_GW_PARAMLISTE_EDITOR', 'PARLISTE_NR', 1, 'l', 'PARLISTE_NR', 'Long'),
  ('EXP_GW_PARAMLISTE_EDITOR', 'NAME', 2, 'l', 'NAME', 'String'),
  ('EXP_GW_ZUORD_PL_PARAM_EDITOR', 'PARLISTE_NR', 1, 'z', 'PARLISTE_NR', 'Long'),
  ('EXP_GW_ZUORD_PL_PARAM_EDITOR', 'PARAMETER_NR', 2, 'z', 'PARAMETER_NR', 'Long');
insert into XCNF_VIEW_CAP (VIEW_NAME, PROFILE_NR, VIEWABLE, EDITABLE, INSERT_RIGHT, UPDATE_RIGHT, DELETE_RIGHT) values
  ('EXP_GW_PARAMLISTE_EDITOR', 0, '1', '1', '1', '1', '1'), ('EXP_GW_ZUORD_PL_PARAM_EDITOR', 0, '1', '1', '1', '1', '1'),
  ('TYP', 0, '1', '1', '1', '1', '1');
insert into XCNF_LINK (MASTER_VIEW, LINK_NAME, DETAIL_VIEW) values ('EXP_GW_PARAMLISTE_EDITOR', 'PAR', 'EXP_GW_ZUORD_PL_PARAM_EDITOR');
insert into XCNF_LINK_COLUMN (MASTER_VIEW, LINK_NAME, DETAIL_COLUMN) values ('EXP_GW_PARAMLISTE_EDITOR', 'PAR', 'PARLISTE_NR');
