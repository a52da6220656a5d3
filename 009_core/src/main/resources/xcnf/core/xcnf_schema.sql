-- XCNF metadata schema (H2 in MODE=Oracle, standing in for the Oracle server).
-- Flags are CHAR(1) '1'/'0'; view names are the keys that XCNF_* rows refer to.

-- Views: the query is split over VQ2..VQ5, VQ1 (last part); PROPERTIES is a bit mask (ViewProperties);
-- X_TYPE names a class (model, panel, validator, ...), X_PARAMS its params text; SORT_LIST the order by.
create table XCNF_VIEW (
  VIEW_NAME varchar2(100) not null primary key,
  VIEW_TITLE varchar2(200),
  VQ1 varchar2(4000), VQ2 varchar2(4000), VQ3 varchar2(4000), VQ4 varchar2(4000), VQ5 varchar2(4000),
  CONTAINS_WHERE char(1),
  VIEW_KEYS varchar2(4000),
  PROPERTIES number(10),
  PANEL_TYPE varchar2(200), PANEL_PARAMS varchar2(4000),
  CMD_PANEL_TYPE varchar2(200), CMD_PANEL_PARAMS varchar2(4000),
  IMPORT_ACTION varchar2(200),
  MODEL_TYPE varchar2(200), MODEL_PARAMS varchar2(4000),
  VALIDATOR_TYPE varchar2(200), VALIDATOR_PARAMS varchar2(4000),
  UPDATER_TYPE varchar2(200), UPDATER_PARAMS varchar2(4000),
  SORT_LIST varchar2(4000)
);

-- Tables of a view's query (alias TABLE_SYN).
create table XCNF_TABLE (
  VIEW_NAME varchar2(100) not null, TABLE_SYN varchar2(100) not null,
  DB_TABLE varchar2(100), DB_SCHEMA varchar2(100),
  primary key (VIEW_NAME, TABLE_SYN)
);

-- Columns of a view; DATA_TYPE names the column description class.
create table XCNF_COLUMN (
  VIEW_NAME varchar2(100) not null, COLUMN_NAME varchar2(100) not null,
  TABLE_SYN varchar2(100), DB_COLUMN varchar2(100), COLUMN_EXPRESSION varchar2(4000), RS_INDEX number(5),
  DATA_TYPE varchar2(200), TYPE_PARAMS varchar2(4000), SQL_TYPE number(10),
  DATA_SIZE number(10), DATA_PRECISION number(5), DATA_SCALE number(5), NOT_NULL number(1),
  INIT_TYPE varchar2(200), INIT_PARAMS varchar2(4000), UPDATE_TYPE varchar2(200), UPDATE_PARAMS varchar2(4000),
  EDITOR_TYPE varchar2(200), EDITOR_PARAMS varchar2(4000), INIT_SELECT varchar2(4000), SELECT_ENABLED char(1),
  COLUMN_LABEL varchar2(200), MASK_LABEL varchar2(200), TOOL_TIP varchar2(4000),
  primary key (VIEW_NAME, COLUMN_NAME)
);

-- Access profiles; TYPE 1 = concrete profile. Profile 0 is the default profile.
create table XCNF_PROFILE (
  PROFILE_NR number(5) not null primary key,
  TYPE number(2)
);
insert into XCNF_PROFILE (PROFILE_NR, TYPE) values (0, 1);

-- Column rights per profile: READABLE/VIEWABLE flags, EDITABLE/WRITEABLE 2 or 0.
create table XCNF_COLUMN_CAP (
  PROFILE_NR number(5) not null, VIEW_NAME varchar2(100) not null, COLUMN_NAME varchar2(100) not null,
  READABLE char(1), VIEWABLE char(1), EDITABLE number(1), WRITEABLE number(1),
  primary key (PROFILE_NR, VIEW_NAME, COLUMN_NAME)
);

-- Key columns of a view ('*' = not yet resolved).
create table XCNF_KEY (
  VIEW_NAME varchar2(100) not null, COLUMN_SYN varchar2(100) not null,
  TABLE_SYN varchar2(100) not null, DB_COLUMN varchar2(100), RS_INDEX number(5),
  ID_KEY char(1), WRITE_KEY char(1),
  primary key (VIEW_NAME, TABLE_SYN, COLUMN_SYN)
);

-- Key lists (SL_NAME) read from a view.
create table XCNF_KEYLIST (
  SL_NAME varchar2(100) not null primary key,
  VIEW_NAME varchar2(100) not null,
  ON_DEMAND char(1), KEY_COLUMN varchar2(100), VALUE_COLUMN varchar2(100), VALID_COLUMN varchar2(100),
  SRC_PACKAGE varchar2(200), KEYLIST_TYPE number(5), REMARK varchar2(4000)
);

-- Master-detail links between views.
create table XCNF_LINK (
  MASTER_VIEW varchar2(100) not null, LINK_NAME varchar2(100) not null,
  DETAIL_VIEW varchar2(100), BUTTON_LABEL varchar2(200), PANE_POS number(5),
  HAS_BUTTON char(1), CONTEXT_MENU char(1), DEFAULT_LINK char(1), SELECT_LINK char(1), EXPORT_LINK char(1),
  STATUS number(5), LINK_TYPE number(5), LINK_PARAMS varchar2(4000), LINK_CONTROLLER varchar2(200),
  WHERE_TEMPLATE varchar2(4000), DETAIL_TITLE varchar2(200),
  COLUMN_MODIFIER varchar2(32767), DETAIL_MODIFIER varchar2(32767), FRAME_MODIFIER varchar2(32767),
  SORT_LIST varchar2(4000), CASCADE_COPY char(1), CASCADE_DELETE char(1), TOOL_TIP varchar2(4000), COMMENTS varchar2(4000),
  primary key (MASTER_VIEW, LINK_NAME)
);

-- Columns joining a link; MASTER_COLUMN null = same name as DETAIL_COLUMN.
create table XCNF_LINK_COLUMN (
  MASTER_VIEW varchar2(100) not null, LINK_NAME varchar2(100) not null, DETAIL_COLUMN varchar2(100) not null,
  MASTER_COLUMN varchar2(100), KEY_LINK char(1),
  primary key (MASTER_VIEW, LINK_NAME, DETAIL_COLUMN)
);

-- View rights per profile.
create table XCNF_VIEW_CAP (
  VIEW_NAME varchar2(100) not null, PROFILE_NR number(5) not null,
  VIEWABLE char(1), EDITABLE char(1), ADMIN_RIGHT char(1), PRIVILEGED_RIGHT char(1),
  INSERT_RIGHT char(1), UPDATE_RIGHT char(1), DELETE_RIGHT char(1), IMPORT_RIGHT char(1), EXPORT_RIGHT char(1),
  SELECT_RIGHT char(1), C_TABLE_RIGHT char(1), C_FILTER_RIGHT char(1), C_SELECT_RIGHT char(1), LAYOUT_RIGHT char(1),
  USR_WHERE varchar2(4000),
  primary key (VIEW_NAME, PROFILE_NR)
);

-- Frame layouts per profile and context ('*').
create table XCNF_VIEW_LAYOUT (
  PROFILE_NR number(5) not null, VIEW_NAME varchar2(100) not null, CONTEXT varchar2(100) not null,
  EXPERT_LEVEL number(5), USR_ORDER varchar2(4000), HORIZONTAL_SPLIT char(1),
  X_WIDTH number(10), Y_TOP number(10), Y_BOTTOM number(10), X_POS number(10), Y_POS number(10), BUTTONS number(10),
  COLUMN_LAYOUT varchar2(32767), EXPORT_LAYOUT varchar2(32767), SORT_LAYOUT varchar2(32767), FILTER_LAYOUT varchar2(32767),
  SCROLLABLE char(1),
  primary key (PROFILE_NR, VIEW_NAME, CONTEXT)
);

-- Properties of a view: TYPE is a bit of XCNF_VIEW.PROPERTIES; DYNAMIC 0/null = static.
create table XCNF_PROPERTY (
  VIEW_NAME varchar2(100) not null, TYPE number(10) not null, DYNAMIC number(1),
  primary key (VIEW_NAME, TYPE)
);

-- Buttons of an application's main frame opening views.
create table XCNF_BUTTON (
  APP_NAME varchar2(100) not null, BUTTON_LABEL varchar2(200) not null,
  VIEW_NAME varchar2(100), PANE_POS number(5),
  primary key (APP_NAME, BUTTON_LABEL)
);

-- Saved selections, tabs and parameters of a view (the code names only VIEW_NAME).
create table XCNF_SELECT (
  VIEW_NAME varchar2(100) not null, USER_NAME varchar2(100) not null, SELECT_NAME varchar2(100) not null,
  SELECT_TERM varchar2(4000),
  primary key (VIEW_NAME, USER_NAME, SELECT_NAME)
);
create table XCNF_TAB (
  VIEW_NAME varchar2(100) not null, TAB_NAME varchar2(100) not null, PANE_POS number(5),
  primary key (VIEW_NAME, TAB_NAME)
);
create table XCNF_PARAMETER (
  VIEW_NAME varchar2(100) not null, PROFILE_NR number(5) not null, PARAM_NAME varchar2(100) not null,
  PARAM_VALUE varchar2(4000),
  primary key (VIEW_NAME, PROFILE_NR, PARAM_NAME)
);

-- Users of the XCNF applications (password: the database login's), see XLogin.
create table XCNF_USER (
  USER_NAME varchar2(100) not null, APPLICATION number(5) not null,
  PROFILE_NR number(5), DIENSTSTELLE_NR number(10),
  primary key (USER_NAME, APPLICATION)
);

-- Named variables per user (USER_NAME upper case), see VariableManager.
create table XCNF_VARIABLE (
  USER_NAME varchar2(100) not null, VAR_NAME varchar2(100) not null,
  VAR_VALUE varchar2(4000),
  primary key (USER_NAME, VAR_NAME)
);
