-- XCNF metadata of the GWDB-Editor's views, after gwdb.sql: a view per line of SEL_VIEW, its XCNF rows made
-- from the GWDB tables (INFORMATION_SCHEMA), then the extra columns and the classes of 003_editor set.
-- A view writes its table DB_TABLE (alias ALIAS, default t) and, if given, its assignment table ZUORD
-- (alias z, joined on ZKEY); XCNF_KEY holds the keys per alias, so the same key column may serve both.

insert into XCNF_USER (USER_NAME, APPLICATION, PROFILE_NR) values ('SELDATOR', 0, 0);

-- COLS: regular expression of the table's columns shown (null: all); X_SELECT/X_FROM: more query text;
-- QUERY: a query of its own; RIGHTS: I(nsert) U(pdate) D(elete), null = read only; MODEL, VALIDATOR,
-- UPDATER: classes of de.priletia.uis.gwdb.xcnfext.editor; NEWKEY: the column NegativeKeyValueGenerator fills.
create table SEL_VIEW (VIEW_NAME varchar2(100) primary key, DB_TABLE varchar2(100), ALIAS varchar2(5), COLS varchar2(400),
  ZUORD varchar2(100), ZKEY varchar2(30), X_SELECT varchar2(400), X_FROM varchar2(400), QUERY varchar2(2000),
  TITLE varchar2(100), RIGHTS varchar2(3), MODEL varchar2(100), VALIDATOR varchar2(100), UPDATER varchar2(100),
  SORT_LIST varchar2(100), NEWKEY varchar2(30));
insert into SEL_VIEW (VIEW_NAME, DB_TABLE, COLS, X_FROM, TITLE, RIGHTS, MODEL, VALIDATOR, NEWKEY) values
  ('GW_MST_GESAMT', 'GW_MESSORT', '^(MO_NR|GW_NR|GW_NR_TEXT|LANGNAME|MO_TOPOLOGIE_NR|RECHTSWERT|HOCHWERT|GEMEINDE_NR|ZUSTAENDIGE_DST_NR)$',
   ' where ${gwdb.mst_freigegeben}', 'Messstellen', 'IUD', 'GwMstModel', 'GwMstNeuValidator', 'MO_NR'),
  ('GW_MST_MO', 'GW_MESSORT', null, null, 'Messort', 'U', 'GwMstModel', 'GwMstNeuValidator', null),
  ('GW_MO_EWS', 'GW_MESSORT', '^(MO_NR|GW_NR_TEXT|LANGNAME|RECHTSWERT|HOCHWERT|GEMEINDE_NR|ZUSTAENDIGE_DST_NR|KOMMENTAR)$',
   ' where ${gwdb.mst_freigegeben}', 'Erdwärmesonden', 'IUD', 'GwMoEWSModel', 'GwMoEWSNeuValidator', 'MO_NR'),
  ('GW_MO', 'GW_MESSORT', '^(MO_NR|GW_NR_TEXT|LANGNAME|GEMEINDE_NR|ZUSTAENDIGE_DST_NR)$', ' where ${gwdb.mst_freigegeben}',
   'Messorte', null, null, null, null),
  ('GW_MP', 'GW_MESSPUNKT', null, null, 'Messpunkt', 'IUD', null, 'GwMpValidator', 'MP_NR'),
  ('GW_PN', 'GW_PROBENAHMESTELLE', null, null, 'Probenahmestelle', 'IUD', null, null, null),
  ('GW_ZUORD_MO_FILTERSTRECKE', 'GW_ZUORD_MO_FILTERSTRECKE', null, null, 'Filterstrecken', 'IUD', null, null, 'MO_FILTERSTRECKE_ID'),
  ('GW_ZUORD_MO_AQUIFER', 'GW_ZUORD_MO_AQUIFER', null, null, 'Aquifere', 'IUD', null, null, 'MO_AQUIFER_ID'),
  ('GW_ZUORD_MO_GWLEITER', 'GW_ZUORD_MO_GWLEITER', null, null, 'Grundwasserleiter', 'IUD', null, null, 'MO_GWLEITER_ID'),
  ('GW_ZUORD_MP_HOEHE', 'GW_ZUORD_MP_HOEHE', null, null, 'Messpunkthöhen', 'IUD', null, null, 'MP_HOEHE_ID'),
  ('GW_ZUORD_AU_HYDRO', 'GW_ZUORD_AU_HYDRO', null, null, 'Hydrogeologisches Profil', 'IUD', null, null, null),
  ('GW_ZUORD_AU_HYDRO_LGRB', 'GW_ZUORD_AU_HYDRO_LGRB', null, null, 'LGRB-Profile', 'IUD', 'GwZuordAuHydroLgrbModel', null,
   'AU_HYDRO_LGRB_ID'),
  ('GW_ZUORD_AU_NUTZUNG', 'GW_ZUORD_AU_NUTZUNG', null, null, 'Nutzungen', 'IUD', 'GwZuordAuNutzungModel', null, 'AU_NUTZUNG_ID'),
  ('GW_ZUORD_AU_VERFUELLUNG', 'GW_ZUORD_AU_VERFUELLUNG', null, null, 'Verfüllungen', 'IUD', null, null, 'AU_VERFUELLUNG_ID'),
  ('GW_PARAMLISTE_EDITOR', 'GW_PARAMLISTE_EDITOR', null, null, 'Parameterlisten', 'IUD', null, null, 'PARLISTE_NR'),
  ('GW_MESSREIHENKOPF', 'GW_MESSREIHENKOPF', null, null, 'Messreihen', 'IUD', null, null, 'MESSREIHEN_ID');
-- an Aufschluss (EWS: geothermal probe) or document with its assignment to the master
insert into SEL_VIEW (VIEW_NAME, DB_TABLE, COLS, ZUORD, ZKEY, X_SELECT, TITLE, RIGHTS, MODEL, VALIDATOR, NEWKEY) values
  ('GW_AU', 'GW_AUFSCHLUSS', '^(?!EWS_)', 'GW_ZUORD_MESSORT_AUFSCHLUSS', 'AU_NR', ', z.MO_NR', 'Aufschluss', 'IUD', 'GwAuModel',
   'GwAuValidator', 'AU_NR'),
  ('GW_MST_AU_PFLICHT', 'GW_AUFSCHLUSS', '^(AU_NR|BAUFORM_NR|RECHTSWERT|HOCHWERT|GELAENDEHOEHE|INBETRIEBNAHME|BOHRTIEFE|AUSB_BIS_TIEFE)$',
   'GW_ZUORD_MESSORT_AUFSCHLUSS', 'AU_NR', ', z.MO_NR', 'Aufschluss (Pflichtangaben)', 'IUD', 'GwEditorViewModel', 'GwAuValidator',
   'AU_NR'),
  ('GW_EWS', 'GW_AUFSCHLUSS', '^(AU_NR|RECHTSWERT|HOCHWERT|BOHRTIEFE|LGRB_UEBERNAHME_DATUM|EWS_.*)$', 'GW_ZUORD_MESSORT_AUFSCHLUSS',
   'AU_NR', ', z.MO_NR', 'Erdwärmesonde', 'IUD', 'GwEWSModel', 'GwEWSValidator', 'AU_NR'),
  ('GW_ZUORD_DOK_MO', 'GW_DOKUMENT', null, 'GW_ZUORD_DOK_MO', 'DOK_NR', ', z.MO_NR', 'Dokumente', 'IUD', null, 'GwDokValidator', 'DOK_NR'),
  ('GW_ZUORD_DOK_AU', 'GW_DOKUMENT', null, 'GW_ZUORD_DOK_AU', 'DOK_NR', ', z.AU_NR', 'Dokumente', 'IUD', null, 'GwDokValidator', 'DOK_NR'),
  ('GW_ZUORD_DOK_MP', 'GW_DOKUMENT', null, 'GW_ZUORD_DOK_MP', 'DOK_NR', ', z.MP_NR', 'Dokumente', 'IUD', null, 'GwDokValidator', 'DOK_NR'),
  ('GW_ZUORD_DOK_PN', 'GW_DOKUMENT', null, 'GW_ZUORD_DOK_PN', 'DOK_NR', ', z.MO_NR', 'Dokumente', 'IUD', null, 'GwDokValidator', 'DOK_NR');
-- views with joined (read only) columns, see the XCNF_COLUMN rows below
insert into SEL_VIEW (VIEW_NAME, DB_TABLE, ALIAS, X_SELECT, X_FROM, TITLE, RIGHTS, MODEL, UPDATER, SORT_LIST, NEWKEY) values
  ('GW_ZUORD_EWS_NUTZUNG', 'GW_ZUORD_AU_NUTZUNG', null, ', z.MO_NR', ' join GW_ZUORD_MESSORT_AUFSCHLUSS z on z.AU_NR=t.AU_NR',
   'Nutzungen', 'IUD', 'GwZuordAuNutzungModel', null, null, 'AU_NUTZUNG_ID'),
  ('GW_PROBENAHME', 'GW_PROBENAHME', null, ', m.GW_NR_TEXT, m.LANGNAME', ' join GW_MESSORT m on m.MO_NR=t.MO_NR', 'Probenahmen',
   'IUD', null, null, 't.PROBENAHME_ZEITPUNKT', 'ANALYSEN_ID'),
  ('GW_MESSWERT_GUETE', 'GW_MESSWERT_GUETE', null,
   ', p.ANZ_NACHKOMMASTELLEN, p.STANDARD_DIMENSION_NR, p.MESSTEMP_ERFORDERLICH, p.QUALITATIV, p.ERLAUBT_0, p.ERLAUBT_NEGATIV',
   ' left join GW_PARAMETER p on p.PARAMETER_NR=t.PARAMETER_NR', 'Messwerte', 'IUD', 'GwGueteMesswertModel', 'GwMWGueteUpdater',
   't.PARAMETER_NR', null),
  ('GW_MESSWERT_MENGE', 'GW_MESSWERT_MENGE', null,
   ', r.MESSGROESSE_NR PARAMETER_NR, p.ANZ_NACHKOMMASTELLEN, p.STANDARD_DIMENSION_NR, p.ERLAUBT_NEGATIV',
   ' join GW_MESSREIHENKOPF r on r.MESSREIHEN_ID=t.MESSREIHEN_ID left join GW_PARAMETER p on p.PARAMETER_NR=r.MESSGROESSE_NR',
   'Mengenmesswerte', 'IUD', 'GwMesswertMengeModel', null, 't.DATZEIT', null),
  ('GW_PARAMETERLISTE', 'GW_PARAMETERLISTE', null, ', a.AUFTRAG_NR, nvl(a.MO_NR_AUS, a.MO_NR) MO_NR',
   ' join GW_AUFTRAG a on a.PARLISTE_NR=t.PARLISTE_NR', 'Parameterlisten', null, null, null, null, null),
  ('GW_ZUORD_PL_PARAMETER', 'GW_ZUORD_PL_PARAMETER', 'L', ', p.NAME', ' join GW_PARAMETERLISTE p on p.PARLISTE_NR=L.PARLISTE_NR',
   'Parameter', null, null, null, null, null),
  ('GW_ZUORD_PL_PARAM_EDITOR', 'GW_ZUORD_PL_PARAM_EDITOR', null, ', p.NAME',
   ' left join GW_PARAMLISTE_EDITOR p on p.PARLISTE_NR=t.PARLISTE_NR', 'Parameter', 'IUD', 'GwZuordPlParamModel', null, null, null),
  ('EXP_GW_MESSWERT_GUETE', 'GW_MESSWERT_GUETE', null, ', p.MO_NR', ' join GW_PROBENAHME p on p.ANALYSEN_ID=t.ANALYSEN_ID',
   null, 'IUD', null, null, null, null),
  ('EXP_GW_MESSWERT_MENGE', 'GW_MESSWERT_MENGE', null, ', r.MESSORT_NR', ' join GW_MESSREIHENKOPF r on r.MESSREIHEN_ID=t.MESSREIHEN_ID',
   null, 'IUD', null, null, null, null);
-- the order parameters of a sample: ordered, ordered but missing, measured but not ordered; samples without values
insert into SEL_VIEW (VIEW_NAME, TITLE, QUERY) values
  ('GW_PAR_BEAUFTRAGT', 'Beauftragte Parameter', 'select a.AUFTRAG_NR, nvl(a.MO_NR_AUS, a.MO_NR) MO_NR, z.PARAMETER_NR, '
   || 'z.DIMENSION_NR from GW_AUFTRAG a join GW_ZUORD_PL_PARAMETER z on z.PARLISTE_NR=a.PARLISTE_NR'),
  ('GW_PAR_FEHLEND', 'Fehlende Parameter', 'select p.ANALYSEN_ID, z.PARAMETER_NR, z.DIMENSION_NR from GW_PROBENAHME p '
   || 'join GW_AUFTRAG a on nvl(a.MO_NR_AUS, a.MO_NR)=p.MO_NR join GW_ZUORD_PL_PARAMETER z on z.PARLISTE_NR=a.PARLISTE_NR '
   || 'where not exists (select 1 from GW_MESSWERT_GUETE w where w.ANALYSEN_ID=p.ANALYSEN_ID and w.PARAMETER_NR=z.PARAMETER_NR)'),
  ('GW_NICHT_BEAUFTRAGT', 'Nicht beauftragte Parameter', 'select w.ANALYSEN_ID, w.PARAMETER_NR, w.MESSWERT, w.DIMENSION_NR '
   || 'from GW_MESSWERT_GUETE w join GW_PROBENAHME p on p.ANALYSEN_ID=w.ANALYSEN_ID where not exists (select 1 from GW_AUFTRAG a '
   || 'join GW_ZUORD_PL_PARAMETER z on z.PARLISTE_NR=a.PARLISTE_NR where z.PARAMETER_NR=w.PARAMETER_NR and '
   || 'nvl(a.MO_NR_AUS, a.MO_NR)=p.MO_NR)'),
  ('GW_MESSORT_PROBEN_OHNE_MW', 'Proben ohne Messwerte', 'select m.MO_NR, m.GW_NR_TEXT, m.LANGNAME, p.ANALYSEN_ID, '
   || 'p.PROBENAHME_ZEITPUNKT from GW_PROBENAHME p join GW_MESSORT m on m.MO_NR=p.MO_NR where ${gwdb.mst_freigegeben} '
   || 'and not exists (select 1 from GW_MESSWERT_GUETE w where w.ANALYSEN_ID=p.ANALYSEN_ID)');
-- export views (the file's view data), one per table; key lists (SELDATOR_KEYLISTS)
insert into SEL_VIEW (VIEW_NAME, DB_TABLE, RIGHTS, MODEL) values ('EXP_GW_MESSORT', 'GW_MESSORT', 'IUD', null),
  ('EXP_GW_ZUORD_MO_FILTERSTRECKE', 'GW_ZUORD_MO_FILTERSTRECKE', 'IUD', null), ('EXP_GW_ZUORD_MO_AQUIFER', 'GW_ZUORD_MO_AQUIFER', 'IUD', null),
  ('EXP_GW_ZUORD_MO_GWLEITER', 'GW_ZUORD_MO_GWLEITER', 'IUD', null),
  ('EXP_GW_ZUORD_MESSORT_AUFSCHLUSS', 'GW_ZUORD_MESSORT_AUFSCHLUSS', 'IUD', null), ('EXP_GW_AUFSCHLUSS', 'GW_AUFSCHLUSS', 'IUD', null),
  ('EXP_GW_ZUORD_AU_HYDRO', 'GW_ZUORD_AU_HYDRO', 'IUD', null), ('EXP_GW_ZUORD_AU_HYDRO_LGRB', 'GW_ZUORD_AU_HYDRO_LGRB', 'IUD', null),
  ('EXP_GW_ZUORD_AU_NUTZUNG', 'GW_ZUORD_AU_NUTZUNG', 'IUD', null),
  ('EXP_GW_ZUORD_AU_VERFUELLUNG', 'GW_ZUORD_AU_VERFUELLUNG', 'IUD', null), ('EXP_GW_ZUORD_DOK_AU', 'GW_ZUORD_DOK_AU', 'IUD', null),
  ('EXP_GW_ZUORD_DOK_MO', 'GW_ZUORD_DOK_MO', 'IUD', null), ('EXP_GW_ZUORD_DOK_MP', 'GW_ZUORD_DOK_MP', 'IUD', null),
  ('EXP_GW_ZUORD_DOK_PN', 'GW_ZUORD_DOK_PN', 'IUD', null), ('EXP_GW_DOKUMENT', 'GW_DOKUMENT', 'IUD', null),
  ('EXP_GW_MESSPUNKT', 'GW_MESSPUNKT', 'IUD', null), ('EXP_GW_ZUORD_MP_HOEHE', 'GW_ZUORD_MP_HOEHE', 'IUD', null),
  ('EXP_GW_PROBENAHMESTELLE_1', 'GW_PROBENAHMESTELLE', 'IUD', null), ('EXP_GW_PROBENAHME', 'GW_PROBENAHME', 'IUD', null),
  ('EXP_GW_MESSREIHENKOPF', 'GW_MESSREIHENKOPF', 'IUD', null), ('EXP_GW_AUFTRAG', 'GW_AUFTRAG', 'IUD', 'ExpGwAuftragModel'),
  ('EXP_GW_PARAMETERLISTE', 'GW_PARAMETERLISTE', 'IUD', null), ('EXP_GW_ZUORD_PL_PARAMETER', 'GW_ZUORD_PL_PARAMETER', 'IUD', null),
  ('EXP_GW_PARAMLISTE_EDITOR', 'GW_PARAMLISTE_EDITOR', 'IUD', null),
  ('EXP_GW_ZUORD_PL_PARAM_EDITOR', 'GW_ZUORD_PL_PARAM_EDITOR', 'IUD', null);
insert into SEL_VIEW (VIEW_NAME, DB_TABLE, RIGHTS) select VIEW_NAME, VIEW_NAME, 'IUD' from SELDATOR_KEYLISTS;

insert into XCNF_VIEW (VIEW_NAME, VIEW_TITLE, VQ1, PROPERTIES, MODEL_TYPE, VALIDATOR_TYPE, UPDATER_TYPE, SORT_LIST)
select V.VIEW_NAME, V.TITLE, coalesce(V.QUERY, 'select ' || (select listagg(V.A || '.' || C.COLUMN_NAME, ', ') within group
    (order by C.ORDINAL_POSITION) from INFORMATION_SCHEMA.COLUMNS C where C.TABLE_NAME=V.DB_TABLE and regexp_like(C.COLUMN_NAME,
    coalesce(V.COLS, '.'))) || coalesce(V.X_SELECT, '') || ' from ' || V.DB_TABLE || ' ' || V.A
    || nvl2(V.ZUORD, ' join ' || V.ZUORD || ' z on z.' || V.ZKEY || '=t.' || V.ZKEY, '') || coalesce(V.X_FROM, '')),
  nvl2(V.TITLE, 3, 0), nvl2(V.MODEL, V.P || V.MODEL, null), nvl2(V.VALIDATOR, V.P || V.VALIDATOR, null),
  nvl2(V.UPDATER, V.P || V.UPDATER, null), V.SORT_LIST
from (select S.*, coalesce(S.ALIAS, 't') A, 'de.priletia.uis.gwdb.xcnfext.editor.' P from SEL_VIEW S) V;
insert into XCNF_TABLE (VIEW_NAME, TABLE_SYN, DB_TABLE) select VIEW_NAME, coalesce(ALIAS, 't'), DB_TABLE from SEL_VIEW
  where DB_TABLE is not null union all select VIEW_NAME, 'z', ZUORD from SEL_VIEW where ZUORD is not null;
insert into XCNF_KEY (VIEW_NAME, COLUMN_SYN, TABLE_SYN, DB_COLUMN, RS_INDEX, ID_KEY, WRITE_KEY)
select T.VIEW_NAME, K.COLUMN_NAME, T.TABLE_SYN, K.COLUMN_NAME, K.ORDINAL_POSITION, '1', '1' from XCNF_TABLE T
  join INFORMATION_SCHEMA.TABLE_CONSTRAINTS P on P.TABLE_NAME=T.DB_TABLE and P.CONSTRAINT_TYPE='PRIMARY KEY'
  join INFORMATION_SCHEMA.KEY_COLUMN_USAGE K on K.CONSTRAINT_NAME=P.CONSTRAINT_NAME and K.CONSTRAINT_SCHEMA=P.CONSTRAINT_SCHEMA;
insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, RS_INDEX, TABLE_SYN, DB_COLUMN, DATA_TYPE, DATA_SCALE, NOT_NULL)
select V.VIEW_NAME, C.COLUMN_NAME, C.ORDINAL_POSITION + case when C.TABLE_NAME=V.DB_TABLE then 0 else 100 end,
  case when C.TABLE_NAME=V.DB_TABLE then coalesce(V.ALIAS, 't') else 'z' end, C.COLUMN_NAME,
  case when C.DATA_TYPE='TIMESTAMP' then 'Date' when C.DATA_TYPE<>'NUMERIC' then 'String' when C.NUMERIC_SCALE>0 then 'Double'
    when C.NUMERIC_PRECISION=1 then 'Boolean' when C.NUMERIC_PRECISION<10 then 'Integer' else 'Long' end,
  C.NUMERIC_SCALE, case when C.IS_NULLABLE='NO' then 1 end
from SEL_VIEW V join INFORMATION_SCHEMA.COLUMNS C on C.TABLE_NAME=V.DB_TABLE and regexp_like(C.COLUMN_NAME, coalesce(V.COLS, '.'))
  or C.TABLE_NAME=V.ZUORD and C.COLUMN_NAME<>V.ZKEY;
insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, RS_INDEX, TABLE_SYN, DB_COLUMN, DATA_TYPE, COLUMN_EXPRESSION) values
  ('GW_ZUORD_EWS_NUTZUNG', 'MO_NR', 101, 'z', 'MO_NR', 'Long', null),
  ('GW_PROBENAHME', 'GW_NR_TEXT', 101, 'm', 'GW_NR_TEXT', 'String', null), ('GW_PROBENAHME', 'LANGNAME', 102, 'm', 'LANGNAME', 'String', null),
  ('GW_MESSWERT_GUETE', 'ANZ_NACHKOMMASTELLEN', 101, 'p', 'ANZ_NACHKOMMASTELLEN', 'Integer', null),
  ('GW_MESSWERT_GUETE', 'STANDARD_DIMENSION_NR', 102, 'p', 'STANDARD_DIMENSION_NR', 'Integer', null),
  ('GW_MESSWERT_GUETE', 'MESSTEMP_ERFORDERLICH', 103, 'p', 'MESSTEMP_ERFORDERLICH', 'Boolean', null),
  ('GW_MESSWERT_GUETE', 'QUALITATIV', 104, 'p', 'QUALITATIV', 'Boolean', null),
  ('GW_MESSWERT_GUETE', 'ERLAUBT_0', 105, 'p', 'ERLAUBT_0', 'Boolean', null),
  ('GW_MESSWERT_GUETE', 'ERLAUBT_NEGATIV', 106, 'p', 'ERLAUBT_NEGATIV', 'Boolean', null),
  ('GW_MESSWERT_MENGE', 'PARAMETER_NR', 101, 'r', 'MESSGROESSE_NR', 'Integer', null),
  ('GW_MESSWERT_MENGE', 'ANZ_NACHKOMMASTELLEN', 102, 'p', 'ANZ_NACHKOMMASTELLEN', 'Integer', null),
  ('GW_MESSWERT_MENGE', 'STANDARD_DIMENSION_NR', 103, 'p', 'STANDARD_DIMENSION_NR', 'Integer', null),
  ('GW_MESSWERT_MENGE', 'ERLAUBT_NEGATIV', 104, 'p', 'ERLAUBT_NEGATIV', 'Boolean', null),
  ('GW_PARAMETERLISTE', 'AUFTRAG_NR', 101, 'a', 'AUFTRAG_NR', 'Long', null),
  ('GW_PARAMETERLISTE', 'MO_NR', 102, null, null, 'Long', 'nvl(a.MO_NR_AUS, a.MO_NR)'),
  ('GW_ZUORD_PL_PARAMETER', 'NAME', 101, 'p', 'NAME', 'String', null),
  ('GW_ZUORD_PL_PARAM_EDITOR', 'NAME', 101, 'p', 'NAME', 'String', null),
  ('EXP_GW_MESSWERT_GUETE', 'MO_NR', 101, 'p', 'MO_NR', 'Long', null),
  ('EXP_GW_MESSWERT_MENGE', 'MESSORT_NR', 101, 'r', 'MESSORT_NR', 'Long', null),
  ('GW_PAR_BEAUFTRAGT', 'AUFTRAG_NR', 1, 'a', 'AUFTRAG_NR', 'Long', null),
  ('GW_PAR_BEAUFTRAGT', 'MO_NR', 2, null, null, 'Long', 'nvl(a.MO_NR_AUS, a.MO_NR)'),
  ('GW_PAR_BEAUFTRAGT', 'PARAMETER_NR', 3, 'z', 'PARAMETER_NR', 'Integer', null),
  ('GW_PAR_BEAUFTRAGT', 'DIMENSION_NR', 4, 'z', 'DIMENSION_NR', 'Integer', null),
  ('GW_PAR_FEHLEND', 'ANALYSEN_ID', 1, 'p', 'ANALYSEN_ID', 'Long', null),
  ('GW_PAR_FEHLEND', 'PARAMETER_NR', 2, 'z', 'PARAMETER_NR', 'Integer', null),
  ('GW_PAR_FEHLEND', 'DIMENSION_NR', 3, 'z', 'DIMENSION_NR', 'Integer', null),
  ('GW_NICHT_BEAUFTRAGT', 'ANALYSEN_ID', 1, 'w', 'ANALYSEN_ID', 'Long', null),
  ('GW_NICHT_BEAUFTRAGT', 'PARAMETER_NR', 2, 'w', 'PARAMETER_NR', 'Integer', null),
  ('GW_NICHT_BEAUFTRAGT', 'MESSWERT', 3, 'w', 'MESSWERT', 'Double', null),
  ('GW_NICHT_BEAUFTRAGT', 'DIMENSION_NR', 4, 'w', 'DIMENSION_NR', 'Integer', null),
  ('GW_MESSORT_PROBEN_OHNE_MW', 'MO_NR', 1, 'm', 'MO_NR', 'Long', null),
  ('GW_MESSORT_PROBEN_OHNE_MW', 'GW_NR_TEXT', 2, 'm', 'GW_NR_TEXT', 'String', null),
  ('GW_MESSORT_PROBEN_OHNE_MW', 'LANGNAME', 3, 'm', 'LANGNAME', 'String', null),
  ('GW_MESSORT_PROBEN_OHNE_MW', 'ANALYSEN_ID', 4, 'p', 'ANALYSEN_ID', 'Long', null),
  ('GW_MESSORT_PROBEN_OHNE_MW', 'PROBENAHME_ZEITPUNKT', 5, 'p', 'PROBENAHME_ZEITPUNKT', 'Date', null);
-- the order's site for its master, the site (EXP_GW_AUFTRAG shows MO_NR_AUS, else MO_NR: ExpGwAuftragModel)
update XCNF_COLUMN set COLUMN_EXPRESSION='nvl(t.MO_NR_AUS, t.MO_NR)' where VIEW_NAME='EXP_GW_AUFTRAG' and COLUMN_NAME='MO_NR_AUS';

-- rules of 003_editor on columns; keys of new rows
update XCNF_COLUMN C set INIT_TYPE='de.priletia.uis.gwdb.xcnfext.editor.NegativeKeyValueGenerator'
  where exists (select 1 from SEL_VIEW V where V.VIEW_NAME=C.VIEW_NAME and V.NEWKEY=C.COLUMN_NAME);
update XCNF_COLUMN set DATA_TYPE='de.priletia.uis.gwdb.xcnfext.editor.GwCM2MColumnDesc'
  where VIEW_NAME='GW_ZUORD_MP_HOEHE' and COLUMN_NAME='MP_HOEHE';
update XCNF_COLUMN set UPDATE_TYPE='de.priletia.uis.gwdb.xcnfext.editor.DateValueChecker', UPDATE_PARAMS='01.01.1900 08:00:00'
  where VIEW_NAME='GW_PROBENAHME' and COLUMN_NAME='PROBENAHME_ZEITPUNKT' or VIEW_NAME='GW_MESSWERT_MENGE' and COLUMN_NAME='DATZEIT';
update XCNF_COLUMN set INIT_TYPE='de.priletia.uis.gwdb.xcnfext.editor.NextMondayValueGenerator'
  where VIEW_NAME='GW_MESSWERT_MENGE' and COLUMN_NAME='DATZEIT';

-- key lists: SL_NAME = view = table, key its first column, text NAME; the editor's columns show them
insert into XCNF_KEYLIST (SL_NAME, VIEW_NAME, KEY_COLUMN, VALUE_COLUMN) select K.VIEW_NAME, K.VIEW_NAME, C.COLUMN_NAME, 'NAME'
  from SELDATOR_KEYLISTS K join INFORMATION_SCHEMA.COLUMNS C on C.TABLE_NAME=K.VIEW_NAME and C.ORDINAL_POSITION=1;
create table SEL_KEYCOL (COLUMN_NAME varchar2(30) primary key, SL_NAME varchar2(100));
insert into SEL_KEYCOL select KEY_COLUMN, SL_NAME from XCNF_KEYLIST;
insert into SEL_KEYCOL values ('ZUSTAENDIGE_DST_NR', 'GW_DIENSTSTELLE'), ('STANDARD_DIMENSION_NR', 'GW_DIMENSION'),
  ('MESSGROESSE_NR', 'GW_PARAMETER'), ('VORBEH_NR_1', 'GW_VORBEHANDLUNG'), ('VORBEH_NR_2', 'GW_VORBEHANDLUNG'),
  ('MESSBED_1', 'GW_MESSBEDINGUNG'), ('ANLASS_IN', 'GW_ANLASS'), ('ANLASS_AUS', 'GW_ANLASS'), ('UNTERS_LABOR_NR', 'GW_LABOR');
update XCNF_COLUMN C set DATA_TYPE='Keylist', TYPE_PARAMS=(select K.SL_NAME from SEL_KEYCOL K where K.COLUMN_NAME=C.COLUMN_NAME)
  where C.VIEW_NAME like 'GW\_%' and C.COLUMN_NAME in (select COLUMN_NAME from SEL_KEYCOL)
  and C.VIEW_NAME not in (select VIEW_NAME from SELDATOR_KEYLISTS);
update XCNF_COLUMN set COLUMN_LABEL=substr(COLUMN_NAME, 1, 1) || lower(replace(substr(COLUMN_NAME, 2), '_', ' '))
  where VIEW_NAME like 'GW\_%';

-- rights of profile 0, the SELDATOR user's
insert into XCNF_VIEW_CAP (VIEW_NAME, PROFILE_NR, VIEWABLE, EDITABLE, INSERT_RIGHT, UPDATE_RIGHT, DELETE_RIGHT, IMPORT_RIGHT,
  EXPORT_RIGHT, SELECT_RIGHT, C_TABLE_RIGHT, C_FILTER_RIGHT, C_SELECT_RIGHT, LAYOUT_RIGHT)
select VIEW_NAME, 0, '1', nvl2(RIGHTS, '1', '0'), sign(instr(RIGHTS, 'I')), sign(instr(RIGHTS, 'U')), sign(instr(RIGHTS, 'D')),
  nvl2(RIGHTS, '1', '0'), '1', '1', '1', '1', '1', '1' from SEL_VIEW;

-- links: the tabs of a view; an export view's children (EditorTransfer's trees) are links named after them
create table SEL_LINK (N number(5) generated by default as identity, MASTER_VIEW varchar2(100), DETAIL_VIEW varchar2(100), DETAIL_COLUMN varchar2(30),
  MASTER_COLUMN varchar2(30), LINK_NAME varchar2(100));
insert into SEL_LINK (MASTER_VIEW, DETAIL_VIEW, DETAIL_COLUMN) values ('GW_MST_GESAMT', 'GW_MST_MO', 'MO_NR'),
  ('GW_MST_GESAMT', 'GW_MST_AU_PFLICHT', 'MO_NR'), ('GW_MST_GESAMT', 'GW_AU', 'MO_NR'), ('GW_MST_GESAMT', 'GW_MP', 'MO_NR'),
  ('GW_MST_GESAMT', 'GW_PN', 'MO_NR'), ('GW_MST_GESAMT', 'GW_ZUORD_MO_FILTERSTRECKE', 'MO_NR'),
  ('GW_MST_GESAMT', 'GW_ZUORD_MO_AQUIFER', 'MO_NR'), ('GW_MST_GESAMT', 'GW_ZUORD_MO_GWLEITER', 'MO_NR'),
  ('GW_MST_GESAMT', 'GW_ZUORD_DOK_MO', 'MO_NR'),
  ('GW_AU', 'GW_ZUORD_AU_HYDRO', 'AU_NR'), ('GW_AU', 'GW_ZUORD_AU_HYDRO_LGRB', 'AU_NR'), ('GW_AU', 'GW_ZUORD_AU_NUTZUNG', 'AU_NR'),
  ('GW_AU', 'GW_ZUORD_AU_VERFUELLUNG', 'AU_NR'), ('GW_AU', 'GW_ZUORD_DOK_AU', 'AU_NR'),
  ('GW_MP', 'GW_ZUORD_MP_HOEHE', 'MP_NR'), ('GW_MP', 'GW_ZUORD_DOK_MP', 'MP_NR'), ('GW_PN', 'GW_ZUORD_DOK_PN', 'MO_NR'),
  ('GW_MO_EWS', 'GW_EWS', 'MO_NR'), ('GW_MO_EWS', 'GW_AU', 'MO_NR'), ('GW_MO_EWS', 'GW_ZUORD_EWS_NUTZUNG', 'MO_NR'),
  ('GW_MO_EWS', 'GW_ZUORD_DOK_MO', 'MO_NR'),
  ('GW_EWS', 'GW_ZUORD_AU_HYDRO', 'AU_NR'), ('GW_EWS', 'GW_ZUORD_AU_HYDRO_LGRB', 'AU_NR'),
  ('GW_EWS', 'GW_ZUORD_AU_VERFUELLUNG', 'AU_NR'), ('GW_EWS', 'GW_ZUORD_DOK_AU', 'AU_NR'),
  ('GW_MO', 'GW_PROBENAHME', 'MO_NR'), ('GW_MO', 'GW_MESSREIHENKOPF', 'MESSORT_NR'), ('GW_MO', 'GW_PARAMETERLISTE', 'MO_NR'),
  ('GW_MO', 'GW_ZUORD_DOK_PN', 'MO_NR'), ('GW_PROBENAHME', 'GW_MESSWERT_GUETE', 'ANALYSEN_ID'),
  ('GW_MESSREIHENKOPF', 'GW_MESSWERT_MENGE', 'MESSREIHEN_ID'),
  ('EXP_GW_MESSORT', 'EXP_GW_ZUORD_MO_FILTERSTRECKE', 'MO_NR'), ('EXP_GW_MESSORT', 'EXP_GW_ZUORD_MO_AQUIFER', 'MO_NR'),
  ('EXP_GW_MESSORT', 'EXP_GW_ZUORD_MO_GWLEITER', 'MO_NR'), ('EXP_GW_MESSORT', 'EXP_GW_ZUORD_MESSORT_AUFSCHLUSS', 'MO_NR'),
  ('EXP_GW_MESSORT', 'EXP_GW_MESSPUNKT', 'MO_NR'), ('EXP_GW_MESSORT', 'EXP_GW_PROBENAHMESTELLE_1', 'MO_NR'),
  ('EXP_GW_MESSORT', 'EXP_GW_ZUORD_DOK_MO', 'MO_NR'), ('EXP_GW_MESSORT', 'EXP_GW_PROBENAHME', 'MO_NR'),
  ('EXP_GW_MESSORT', 'EXP_GW_MESSREIHENKOPF', 'MESSORT_NR'), ('EXP_GW_MESSORT', 'EXP_GW_MESSWERT_GUETE', 'MO_NR'),
  ('EXP_GW_MESSORT', 'EXP_GW_MESSWERT_MENGE', 'MESSORT_NR'), ('EXP_GW_MESSORT', 'EXP_GW_AUFTRAG', 'MO_NR_AUS'),
  ('EXP_GW_ZUORD_MESSORT_AUFSCHLUSS', 'EXP_GW_AUFSCHLUSS', 'AU_NR'),
  ('EXP_GW_AUFSCHLUSS', 'EXP_GW_ZUORD_AU_HYDRO', 'AU_NR'), ('EXP_GW_AUFSCHLUSS', 'EXP_GW_ZUORD_AU_HYDRO_LGRB', 'AU_NR'),
  ('EXP_GW_AUFSCHLUSS', 'EXP_GW_ZUORD_AU_NUTZUNG', 'AU_NR'), ('EXP_GW_AUFSCHLUSS', 'EXP_GW_ZUORD_AU_VERFUELLUNG', 'AU_NR'),
  ('EXP_GW_AUFSCHLUSS', 'EXP_GW_ZUORD_DOK_AU', 'AU_NR'), ('EXP_GW_ZUORD_DOK_AU', 'EXP_GW_DOKUMENT', 'DOK_NR'),
  ('EXP_GW_ZUORD_DOK_MO', 'EXP_GW_DOKUMENT', 'DOK_NR'), ('EXP_GW_ZUORD_DOK_MP', 'EXP_GW_DOKUMENT', 'DOK_NR'),
  ('EXP_GW_ZUORD_DOK_PN', 'EXP_GW_DOKUMENT', 'DOK_NR'), ('EXP_GW_MESSPUNKT', 'EXP_GW_ZUORD_MP_HOEHE', 'MP_NR'),
  ('EXP_GW_MESSPUNKT', 'EXP_GW_ZUORD_DOK_MP', 'MP_NR'), ('EXP_GW_PROBENAHMESTELLE_1', 'EXP_GW_ZUORD_DOK_PN', 'MO_NR'),
  ('EXP_GW_AUFTRAG', 'EXP_GW_PARAMETERLISTE', 'PARLISTE_NR'), ('EXP_GW_PARAMETERLISTE', 'EXP_GW_ZUORD_PL_PARAMETER', 'PARLISTE_NR'),
  ('EXP_GW_PARAMLISTE_EDITOR', 'EXP_GW_ZUORD_PL_PARAM_EDITOR', 'PARLISTE_NR');
-- links named by the code (MWConstants): the order parameters beside a sample's values; a list's parameters
insert into SEL_LINK (MASTER_VIEW, LINK_NAME, DETAIL_VIEW, DETAIL_COLUMN) values
  ('GW_PROBENAHME', 'PAR_BEAUFTRAGT', 'GW_PAR_BEAUFTRAGT', 'MO_NR'), ('GW_PROBENAHME', 'PAR_FEHLEND', 'GW_PAR_FEHLEND', 'ANALYSEN_ID'),
  ('GW_PROBENAHME', 'NICHT_BEAUFTRAGT', 'GW_NICHT_BEAUFTRAGT', 'ANALYSEN_ID'),
  ('GW_PARAMETERLISTE', 'PAR', 'GW_ZUORD_PL_PARAMETER', 'PARLISTE_NR'),
  ('GW_PARAMLISTE_EDITOR', 'PAR', 'GW_ZUORD_PL_PARAM_EDITOR', 'PARLISTE_NR');
update SEL_LINK set MASTER_COLUMN='MO_NR' where DETAIL_COLUMN in ('MESSORT_NR', 'MO_NR_AUS');
insert into XCNF_LINK (MASTER_VIEW, LINK_NAME, DETAIL_VIEW, BUTTON_LABEL, PANE_POS)
select L.MASTER_VIEW, coalesce(L.LINK_NAME, L.DETAIL_VIEW), L.DETAIL_VIEW, V.VIEW_TITLE, L.N from SEL_LINK L
  join XCNF_VIEW V on V.VIEW_NAME=L.DETAIL_VIEW;
insert into XCNF_LINK_COLUMN (MASTER_VIEW, LINK_NAME, DETAIL_COLUMN, MASTER_COLUMN, KEY_LINK)
select MASTER_VIEW, coalesce(LINK_NAME, DETAIL_VIEW), DETAIL_COLUMN, MASTER_COLUMN, '1' from SEL_LINK;
-- a new quantity value gets its series' parameter at once (GwMesswertMengeModel needs it)
insert into XCNF_LINK_COLUMN values ('GW_MESSREIHENKOPF', 'GW_MESSWERT_MENGE', 'PARAMETER_NR', 'MESSGROESSE_NR', '0');

drop table SEL_LINK;
drop table SEL_KEYCOL;
drop table SEL_VIEW;
