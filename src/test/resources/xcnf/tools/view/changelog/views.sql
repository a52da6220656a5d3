-- View V (detail view D) with a row in each XCNF table of a view change log.
insert into XCNF_VIEW (VIEW_NAME, VIEW_TITLE, VQ1, PROPERTIES) values ('V', 'Test', 'select a.ID, a.NAME
from T a', 8);
insert into XCNF_VIEW (VIEW_NAME, VQ1) values ('D', 'select ID from T');
insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, TABLE_SYN, DB_COLUMN, RS_INDEX, DATA_TYPE, TYPE_PARAMS)
  values ('V', 'ID', 'A', 'ID', 0, 'Long', 'true'), ('V', 'NAME', 'A', 'NAME', 1, 'String', null);
insert into XCNF_COLUMN_CAP values (0, 'V', 'ID', '1', '1', 2, 0);
insert into XCNF_TABLE values ('V', 'A', 'T', null);
insert into XCNF_KEY values ('V', 'ID', 'A', 'ID', 0, '1', '0');
insert into XCNF_KEYLIST (SL_NAME, VIEW_NAME, ON_DEMAND, KEY_COLUMN, VALUE_COLUMN) values ('SL_V', 'V', '0', 'ID', 'NAME');
insert into XCNF_LINK (MASTER_VIEW, LINK_NAME, DETAIL_VIEW, PANE_POS, HAS_BUTTON, COLUMN_MODIFIER, TOOL_TIP)
  values ('V', 'L', 'D', 1, '1', 'a<b]]>c', 'tip');
insert into XCNF_LINK_COLUMN values ('V', 'L', 'ID', null, '1');
insert into XCNF_VIEW_CAP (VIEW_NAME, PROFILE_NR, VIEWABLE, IMPORT_RIGHT, C_SELECT_RIGHT, LAYOUT_RIGHT, USR_WHERE)
  values ('V', 0, '1', '0', '1', '1', 'x < 1');
insert into XCNF_PROPERTY values ('V', 8, null);
insert into XCNF_PARAMETER values ('V', 0, 'P', 'v');
insert into XCNF_VIEW_LAYOUT (PROFILE_NR, VIEW_NAME, CONTEXT, EXPERT_LEVEL, HORIZONTAL_SPLIT, X_WIDTH, COLUMN_LAYOUT)
  values (0, 'V', '*', 4, '1', 300, 'ID,NAME'), (0, 'D', '*', 4, null, null, null);
