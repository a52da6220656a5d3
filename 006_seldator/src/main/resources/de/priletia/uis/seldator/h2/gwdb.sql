-- GWDB tables of the GWDB-Editor (H2 in MODE=Oracle), after xcnf/core/xcnf_schema.sql.
-- Types: keys number(10) (Long), key list numbers number(5|8) (Integer), flags number(1) (Boolean),
-- number(p,s) with s>0 (Double), date; views.sql takes the XCNF column types from them.

-- The editor's login: reads and writes the data, no DDL.
create user SELDATOR password 'seldator';
grant select, insert, update, delete on schema PUBLIC to SELDATOR;

create table GW_MESSORT (MO_NR number(10) primary key, GW_NR number(10), GW_NR_TEXT varchar2(20), LANGNAME varchar2(100),
  LANGNAME_EXTERN varchar2(100), ALIAS_1 varchar2(50), ALIAS_2 varchar2(50), MO_TOPOLOGIE_NR number(5), DIENSTSTELLE_NR number(5),
  ZUSTAENDIGE_DST_NR number(5), RECHTSWERT number(10,2), HOCHWERT number(10,2), RW_HW_HERKUNFT_NR number(5), KARTE_NR number(5),
  KARTE_TYP varchar2(20), BREITE_GRAD number(3), BREITE_MIN number(2), BREITE_SEK number(5,2), LAENGE_GRAD number(3),
  LAENGE_MIN number(2), LAENGE_SEK number(5,2), BREITE number(9,6), LAENGE number(9,6), STAAT_NR number(5), KREIS varchar2(100),
  GEMEINDE_NR number(8), GEMEINDE varchar2(100), ORTSTEIL_NR number(5), ORTSTEIL varchar2(100), AUTOMATISCH number(1),
  BESCHILDERT number(1), UEBERPRUEFT number(1), UEBERPRUEFUNGS_DATUM date, PFLICHTOBJEKT number(1), PERSONENBEZUG number(1),
  KOMMENTAR varchar2(2000));
create table GW_AUFSCHLUSS (AU_NR number(10) primary key, RECHTSWERT number(10,2), HOCHWERT number(10,2), BAUFORM_NR number(5),
  GLA_NR number(10), LGRB_NR varchar2(20), INBETRIEBNAHME date, BESEITIGUNG date, GELAENDEHOEHE number(8,2),
  HOEHENGENAUIGKEIT_NR number(5), GEMARKUNG_NR number(6), FLUR_NR number(5), FLURSTUECK_NR number(6), FLURSTUECK_UNTERNR number(5),
  FLURSTUECK_FOLGENR number(5), LAND_NR number(5), STRASSE_GEWANN varchar2(100), AUSB_MIN_DURCHMESSER number(6,1),
  AUSB_KOPF_DURCHMESSER number(6,1), AUSB_BIS_TIEFE number(8,2), AUSB_HAUPTMATERIAL_NR number(5), QUELLFASSUNG_NR number(5),
  QUELLART_NR number(5), QUELLAUSTRITTSART_NR number(5), BOHRVERFAHREN_NR number(5), BOHR_DURCHMESSER_MIN number(6,1),
  BOHRTIEFE number(8,2), BOHRFIRMA varchar2(100), DATUM_SOHLTIEFE date, SOHLTIEFE number(8,2), RUHEWASSERSPIEGEL number(8,2),
  RUHEWASSERSPIEGEL_DATUM date, GRUNDWASSER_ANGETROFFEN_NR number(5), GRUNDWASSER_ANGETROFFEN_DATUM date,
  ANGEBOHRTER_WASSERSPIEGEL number(8,2), AKTENZEICHEN varchar2(50), BOHR_ERG_VORH number(1), DRUCKPRUEF_ERG_VORH number(1),
  HERSTELLER_SONDE varchar2(100), LGRB_UEBERNAHME_DATUM date, KOMMENTAR varchar2(2000), EWS_ZWECK_NR number(5),
  EWS_MEDIUM_NR number(5), EWS_FUELLMENGE number(8,2), EWS_KONZENTRATION number(5,2), EWS_ANZ_BOHRUNGEN number(4),
  EWS_ENTZUGSLEISTUNG number(8,2), EWS_SONDENLAENGE number(8,2), EWS_ENTZUGSLEISTUNG_KUEHLEN number(8,2), EWS_PACKER number(1),
  EWS_VERLORENER_PACKER number(1), EWS_VERPRESSSCHLAEUCHE_ANZ number(2), EWS_VERPRESSLANZE number(1),
  EWS_BEMERKUNG_BAUSTOFF varchar2(500), EWS_SONDENDURCHMESSER number(6,1), EWS_SACHVERST_GEFORDERT number(1),
  EWS_SACHVERST_NAME varchar2(100), EWS_GEOLOG_AUFNAHME number(1), EWS_VERFUELLMENGE_SOLL number(8,2),
  EWS_VERFUELLMENGE_IST number(8,2), EWS_HILFSVERROHRUNG_LAENGE number(8,2), EWS_HILFSVERROHRUNG_DURCHM number(6,1),
  EWS_KONTROLLIERT number(1), EWS_DOTIERTER_BAUSTOFF number(1), EWS_KIES_SAND number(1), EWS_EINBRINGTIEFE number(8,2));
create table GW_ZUORD_MESSORT_AUFSCHLUSS (MO_NR number(10), AU_NR number(10), primary key (MO_NR, AU_NR));
create table GW_MESSPUNKT (MP_NR number(10) primary key, MO_NR number(10) not null, MP_BAUFORM_NR number(5),
  RECHTSWERT number(10,2), HOCHWERT number(10,2), LAGE varchar2(255), HINWEIS varchar2(255), KOMMENTAR varchar2(2000));
-- MP_HOEHE in cm (the editor shows m: GwCM2MColumnDesc)
create table GW_ZUORD_MP_HOEHE (MP_HOEHE_ID number(10) primary key, MP_NR number(10) not null, GUELTIG_AB date,
  MP_BEZEICHNUNG varchar2(50), MP_HOEHE number(8), OPERATOR_NR number(5), HOEHENSYSTEM_NR number(5));
-- the (groundwater) sampling point of a site
create table GW_PROBENAHMESTELLE (MO_NR number(10) primary key, PN_BAUFORM_NR number(5), TRINKWASSER_DB_NR number(10),
  BESONDERE_ANFORDERUNGEN_PN varchar2(255), LAGE varchar2(255), HINWEIS varchar2(255), KOMMENTAR varchar2(2000));
create table GW_ZUORD_MO_FILTERSTRECKE (MO_FILTERSTRECKE_ID number(10) primary key, MO_NR number(10) not null,
  VON_TIEFE number(8,2), BIS_TIEFE number(8,2), ANZAHL_FILTER number(3));
create table GW_ZUORD_MO_AQUIFER (MO_AQUIFER_ID number(10) primary key, MO_NR number(10) not null, AQUIFER_NR number(5),
  GW_STOCKWERK_NR number(5), DRUCKVERHAELTNIS_NR number(5), RUHEWASSERSPIEGEL number(8,2), ANGEBOHRTER_WASSERSPIEGEL number(8,2));
create table GW_ZUORD_MO_GWLEITER (MO_GWLEITER_ID number(10) primary key, MO_NR number(10) not null, GWLEITER_NR number(5),
  DRUCKVERHAELTNIS_NR number(5));
create table GW_ZUORD_AU_HYDRO (AU_NR number(10), BIS_TIEFE number(8,2), PROFIL_NR number(5), AU_HYDRO_LGRB_ID number(10),
  primary key (AU_NR, BIS_TIEFE));
create table GW_ZUORD_AU_HYDRO_LGRB (AU_HYDRO_LGRB_ID number(10) primary key, AU_NR number(10) not null, LGRB_UEBERNAHME_DATUM date);
create table GW_ZUORD_AU_NUTZUNG (AU_NUTZUNG_ID number(10) primary key, AU_NR number(10) not null, NUTZUNG_NR number(5),
  NUTZUNG_VON date, NUTZUNG_BIS date);
create table GW_ZUORD_AU_VERFUELLUNG (AU_VERFUELLUNG_ID number(10) primary key, AU_NR number(10) not null,
  AUSBAU_TIEFE number(8,2), BOHR_DURCHMESSER number(6,1), VERFUELLUNG_NR number(5));
create table GW_DOKUMENT (DOK_NR number(10) primary key, LANGNAME varchar2(255), URL varchar2(1000));
create table GW_ZUORD_DOK_MO (MO_NR number(10), DOK_NR number(10), primary key (MO_NR, DOK_NR));
create table GW_ZUORD_DOK_AU (AU_NR number(10), DOK_NR number(10), primary key (AU_NR, DOK_NR));
create table GW_ZUORD_DOK_MP (MP_NR number(10), DOK_NR number(10), primary key (MP_NR, DOK_NR));
create table GW_ZUORD_DOK_PN (MO_NR number(10), DOK_NR number(10), primary key (MO_NR, DOK_NR));

-- Samples (ANALYSEN_ID), their quality values by parameter; quantity values in series (e.g. water levels).
create table GW_PROBENAHME (ANALYSEN_ID number(10) primary key, MO_NR number(10) not null, PROBENAHME_ZEITPUNKT date,
  AUFTRAGGEBER_NR number(5), ANLASS_NR number(5), ART_NR number(5), BEPROBUNGSRUNDE varchar2(20), UNTERS_LABOR_NR number(5),
  BEARB_NR_LABOR varchar2(30), AUFBEREITUNG_NR number(5), MATERIAL_LEITUNG_NR number(5), ENTNAHMEGERAET_NR number(5),
  PUMPDAUER_HH number(3), PUMPDAUER_MM number(2), PUMPDAUER number(6,2), FOERDERSTROM number(8,3), BEZUGSPUNKT varchar2(50),
  ENTNAHMETIEFE number(8,2), WSP_BEI_ENTNAHME number(8,2), SOHLTIEFE number(8,2), RUHEWASSERSPIEGEL number(8,2),
  PUMPE_DAUERBETRIEB number(1), VOR_PN_ABGEPUMPTE_MENGE number(10,2), ABPUMP_QS_NICHT_FESTSTELLBAR number(1),
  BEMERKUNG varchar2(2000));
create table GW_MESSREIHENKOPF (MESSREIHEN_ID number(10) primary key, MESSORT_NR number(10) not null, MESSGROESSE_NR number(5),
  MESSWERTTYP_NR number(5));
create table GW_MESSWERT_GUETE (ANALYSEN_ID number(10), PARAMETER_NR number(5), MESSREIHEN_ID number(10),
  MESSWERT number(15,6), DIMENSION_NR number(5), VERFAHREN_NR number(5), VORBEH_NR_1 number(5), VORBEH_NR_2 number(5),
  MESSBED_1 number(5), OHNE_MESSWERT number(1), TEXT varchar2(255), FREITEXT varchar2(2000), STATUS number(5),
  primary key (ANALYSEN_ID, PARAMETER_NR));
create table GW_MESSWERT_MENGE (MESSREIHEN_ID number(10), DATZEIT date, MESSWERT number(15,6), DIMENSION_NR number(5),
  TEXT varchar2(255), HINWEIS_NR number(5), HINWEIS_OHNE_MESSWERT number(1), BEEINFLUSSUNG_NR number(5),
  BEEINFLUSSUNG_OHNE_MESSWERT number(1), primary key (MESSREIHEN_ID, DATZEIT));

-- Orders (the site is MO_NR_AUS, else MO_NR) of the parameters of a list; the editor's own lists.
create table GW_AUFTRAG (AUFTRAG_NR number(10) primary key, MO_NR number(10), MO_NR_AUS number(10), PARLISTE_NR number(10),
  AUFTRAGGEBER_NR number(5), ANLASS_IN number(5), ANLASS_AUS number(5), KENNUNG varchar2(50), LABOR_NR number(5));
create table GW_PARAMETERLISTE (PARLISTE_NR number(10) primary key, NAME varchar2(100));
create table GW_ZUORD_PL_PARAMETER (PARLISTE_NR number(10), PARAMETER_NR number(5), DIMENSION_NR number(5),
  VERFAHREN_NR number(5), VORBEH_NR_1 number(5), VORBEH_NR_2 number(5), primary key (PARLISTE_NR, PARAMETER_NR));
create table GW_PARAMLISTE_EDITOR (PARLISTE_NR number(10) primary key, NAME varchar2(100));
create table GW_ZUORD_PL_PARAM_EDITOR (PARLISTE_NR number(10), PARAMETER_NR number(5), DIMENSION_NR number(5),
  VERFAHREN_NR number(5), VORBEH_NR_1 number(5), VORBEH_NR_2 number(5), primary key (PARLISTE_NR, PARAMETER_NR));

-- Key lists: a table (= view = SL_NAME) each, key column as the columns referring to it name it, text NAME.
create table SELDATOR_KEYLISTS (VIEW_NAME varchar2(100) primary key);
insert into SELDATOR_KEYLISTS values ('GW_STAAT'), ('GW_GEMEINDE'), ('GW_DIENSTSTELLE'), ('GW_MO_TOPOLOGIE'),
  ('GW_RW_HW_HERKUNFT'), ('GW_BAUFORM'), ('GW_HOEHENGENAUIGKEIT'), ('GW_AUSBAUMATERIAL'), ('GW_QUELLART'), ('GW_BOHRVERFAHREN'),
  ('GW_GRUNDWASSER_ANGETROFFEN'), ('GW_EWS_ZWECK'), ('GW_EWS_MEDIUM'), ('GW_AQUIFER'), ('GW_GW_STOCKWERK'), ('GW_DRUCKVERHAELTNIS'),
  ('GW_GWLEITER'), ('GW_MP_BAUFORM'), ('GW_HOEHENSYSTEM'), ('GW_PN_BAUFORM'), ('GW_PROFIL'), ('GW_NUTZUNG'), ('GW_VERFUELLUNG'),
  ('GW_AUFTRAGGEBER'), ('GW_ANLASS'), ('GW_PROBENAHMEART'), ('GW_LABOR'), ('GW_AUFBEREITUNG'), ('GW_ENTNAHMEGERAET'),
  ('GW_PARAMETER'), ('GW_DIMENSION'), ('GW_VERFAHREN'), ('GW_VORBEHANDLUNG'), ('GW_MESSBEDINGUNG'), ('GW_HINWEIS'),
  ('GW_BEEINFLUSSUNG'), ('GW_MESSWERTTYP');
create table GW_STAAT (STAAT_NR number(5) primary key, NAME varchar2(100));
insert into GW_STAAT values (1, 'Deutschland'), (2, 'Frankreich'), (3, 'Schweiz');
create table GW_GEMEINDE (GEMEINDE_NR number(8) primary key, NAME varchar2(100));
insert into GW_GEMEINDE values (8111000, 'Stuttgart'), (8212000, 'Karlsruhe'), (8311000, 'Freiburg im Breisgau');
create table GW_DIENSTSTELLE (DIENSTSTELLE_NR number(5) primary key, NAME varchar2(100));
insert into GW_DIENSTSTELLE values (1, 'Landesanstalt für Umwelt'), (2, 'Regierungspräsidium Karlsruhe'), (3, 'Landratsamt Rastatt');
create table GW_MO_TOPOLOGIE (MO_TOPOLOGIE_NR number(5) primary key, NAME varchar2(100));
insert into GW_MO_TOPOLOGIE values (1, 'Standard'), (2, 'Messpunkt getrennt'), (3, 'Probenahmestelle getrennt'),
  (4, 'Messpunkt und Probenahmestelle getrennt');
create table GW_RW_HW_HERKUNFT (RW_HW_HERKUNFT_NR number(5) primary key, NAME varchar2(100));
insert into GW_RW_HW_HERKUNFT values (1, 'Vermessung'), (2, 'GPS'), (3, 'Karte');
create table GW_BAUFORM (BAUFORM_NR number(5) primary key, NAME varchar2(100));
insert into GW_BAUFORM values (1, 'Brunnen'), (2, 'Quelle'), (3, 'Grundwassermessstelle');
create table GW_HOEHENGENAUIGKEIT (HOEHENGENAUIGKEIT_NR number(5) primary key, NAME varchar2(100));
insert into GW_HOEHENGENAUIGKEIT values (1, 'cm'), (2, 'dm'), (3, 'm');
create table GW_AUSBAUMATERIAL (AUSB_HAUPTMATERIAL_NR number(5) primary key, NAME varchar2(100));
insert into GW_AUSBAUMATERIAL values (1, 'PVC'), (2, 'Stahl'), (3, 'Edelstahl');
create table GW_QUELLART (QUELLART_NR number(5) primary key, NAME varchar2(100));
insert into GW_QUELLART values (1, 'Sickerquelle'), (2, 'Sturzquelle'), (3, 'Tümpelquelle');
create table GW_BOHRVERFAHREN (BOHRVERFAHREN_NR number(5) primary key, NAME varchar2(100));
insert into GW_BOHRVERFAHREN values (1, 'Trockenbohrung'), (2, 'Spülbohrung'), (3, 'Rammkernbohrung');
create table GW_GRUNDWASSER_ANGETROFFEN (GRUNDWASSER_ANGETROFFEN_NR number(5) primary key, NAME varchar2(100));
insert into GW_GRUNDWASSER_ANGETROFFEN values (1, 'ja'), (2, 'nein'), (3, 'unbekannt');
create table GW_EWS_ZWECK (EWS_ZWECK_NR number(5) primary key, NAME varchar2(100));
insert into GW_EWS_ZWECK values (1, 'Heizen'), (2, 'Kühlen'), (3, 'Heizen und Kühlen');
create table GW_EWS_MEDIUM (EWS_MEDIUM_NR number(5) primary key, NAME varchar2(100));
insert into GW_EWS_MEDIUM values (1, 'Wasser'), (2, 'Wasser-Glykol-Gemisch'), (3, 'CO2');
create table GW_AQUIFER (AQUIFER_NR number(5) primary key, NAME varchar2(100));
insert into GW_AQUIFER values (1, 'Quartär'), (2, 'Oberer Muschelkalk'), (3, 'Buntsandstein');
create table GW_GW_STOCKWERK (GW_STOCKWERK_NR number(5) primary key, NAME varchar2(100));
insert into GW_GW_STOCKWERK values (1, 'oberes Stockwerk'), (2, 'mittleres Stockwerk'), (3, 'unteres Stockwerk');
create table GW_DRUCKVERHAELTNIS (DRUCKVERHAELTNIS_NR number(5) primary key, NAME varchar2(100));
insert into GW_DRUCKVERHAELTNIS values (1, 'frei'), (2, 'gespannt'), (3, 'artesisch');
create table GW_GWLEITER (GWLEITER_NR number(5) primary key, NAME varchar2(100));
insert into GW_GWLEITER values (1, 'Porengrundwasserleiter'), (2, 'Kluftgrundwasserleiter'), (3, 'Karstgrundwasserleiter');
create table GW_MP_BAUFORM (MP_BAUFORM_NR number(5) primary key, NAME varchar2(100));
insert into GW_MP_BAUFORM values (1, 'Rohr'), (2, 'Schacht'), (3, 'Pegellatte');
create table GW_HOEHENSYSTEM (HOEHENSYSTEM_NR number(5) primary key, NAME varchar2(100));
insert into GW_HOEHENSYSTEM values (1, 'DHHN12'), (2, 'DHHN92'), (3, 'DHHN2016');
create table GW_PN_BAUFORM (PN_BAUFORM_NR number(5) primary key, NAME varchar2(100));
insert into GW_PN_BAUFORM values (1, 'Zapfhahn'), (2, 'Pumpe'), (3, 'Schöpfstelle');
create table GW_PROFIL (PROFIL_NR number(5) primary key, NAME varchar2(100));
insert into GW_PROFIL values (1, 'Kies'), (2, 'Sand'), (3, 'Ton');
create table GW_NUTZUNG (NUTZUNG_NR number(5) primary key, NAME varchar2(100));
insert into GW_NUTZUNG values (1, 'Trinkwasser'), (2, 'Brauchwasser'), (3, 'Beobachtung');
create table GW_VERFUELLUNG (VERFUELLUNG_NR number(5) primary key, NAME varchar2(100));
insert into GW_VERFUELLUNG values (1, 'Ton'), (2, 'Zement-Bentonit'), (3, 'Kies');
create table GW_AUFTRAGGEBER (AUFTRAGGEBER_NR number(5) primary key, NAME varchar2(100));
insert into GW_AUFTRAGGEBER values (1, 'Land'), (3, 'Kommune'), (7, 'Wasserversorgungsunternehmen');
create table GW_ANLASS (ANLASS_NR number(5) primary key, NAME varchar2(100));
insert into GW_ANLASS values (1, 'Routinemessung'), (2, 'Sonderuntersuchung'), (3, 'Beweissicherung');
create table GW_PROBENAHMEART (ART_NR number(5) primary key, NAME varchar2(100));
insert into GW_PROBENAHMEART values (1, 'Pumpprobe'), (2, 'Schöpfprobe'), (3, 'Zapfprobe');
create table GW_LABOR (LABOR_NR number(5) primary key, NAME varchar2(100));
insert into GW_LABOR values (1, 'Landeslabor'), (2, 'Labor Nord'), (3, 'Labor Süd');
create table GW_AUFBEREITUNG (AUFBEREITUNG_NR number(5) primary key, NAME varchar2(100));
insert into GW_AUFBEREITUNG values (1, 'unfiltriert'), (2, 'filtriert'), (3, 'angesäuert');
create table GW_ENTNAHMEGERAET (ENTNAHMEGERAET_NR number(5) primary key, NAME varchar2(100));
insert into GW_ENTNAHMEGERAET values (1, 'Unterwassermotorpumpe'), (2, 'Schöpfer'), (3, 'Saugpumpe');
create table GW_PARAMETER (PARAMETER_NR number(5) primary key, NAME varchar2(100), ANZ_NACHKOMMASTELLEN number(2),
  STANDARD_DIMENSION_NR number(5), FAKTOR_STANDARD number(12,6), MESSTEMP_ERFORDERLICH number(1), QUALITATIV number(1),
  ERLAUBT_0 number(1), ERLAUBT_NEGATIV number(1));
insert into GW_PARAMETER values (3, 'Schüttung', 2, 90, 1, 0, 0, 1, 0), (4, 'Wassertemperatur', 1, 185, 1, 0, 0, 1, 1),
  (5, 'Färbung', null, null, null, 0, 1, 0, 0), (14, 'Elektrische Leitfähigkeit', 0, 222, 1, 1, 0, 0, 0),
  (15, 'pH-Wert', 2, null, null, 1, 0, 0, 0), (53, 'Sauerstoff', 1, 138, 1, 0, 0, 1, 0), (110, 'Nitrat', 1, 138, 1, 0, 0, 1, 0),
  (330, 'Abstich', 2, 28, 1, 0, 0, 1, 1), (349, 'Niederschlag', 1, null, null, 0, 0, 1, 0),
  (557, 'Sickerwasserbeprobung am Grundwasser', null, null, null, 0, 0, 1, 0);
create table GW_DIMENSION (DIMENSION_NR number(5) primary key, NAME varchar2(100));
insert into GW_DIMENSION values (1, '%'), (26, 'cm'), (28, 'm'), (90, 'l/s'), (138, 'mg/l'), (185, '°C'), (196, 'mmol/l'),
  (222, 'µS/cm');
create table GW_VERFAHREN (VERFAHREN_NR number(5) primary key, NAME varchar2(100));
insert into GW_VERFAHREN values (1, 'DIN 38404-4'), (2, 'DIN EN 27888'), (3, 'DIN EN ISO 10304-1');
create table GW_VORBEHANDLUNG (VORBEH_NR number(5) primary key, NAME varchar2(100));
insert into GW_VORBEHANDLUNG values (1, 'keine'), (2, 'filtriert 0,45 µm'), (3, 'stabilisiert');
create table GW_MESSBEDINGUNG (MESSBED_NR number(5) primary key, NAME varchar2(100));
insert into GW_MESSBEDINGUNG values (1, '< Bestimmungsgrenze'), (2, 'nicht nachweisbar'), (3, '> Messbereich');
create table GW_HINWEIS (HINWEIS_NR number(5) primary key, NAME varchar2(100));
insert into GW_HINWEIS values (1, 'Messstelle trocken'), (2, 'Messstelle nicht zugänglich'), (3, 'Wert unsicher');
create table GW_BEEINFLUSSUNG (BEEINFLUSSUNG_NR number(5) primary key, NAME varchar2(100));
insert into GW_BEEINFLUSSUNG values (1, 'Pumpbetrieb'), (2, 'Hochwasser'), (3, 'Baumaßnahme');
create table GW_MESSWERTTYP (MESSWERTTYP_NR number(5) primary key, NAME varchar2(100));
insert into GW_MESSWERTTYP values (1, 'Gütemessung'), (2, 'GW-Stand Einzelmessung'), (3, 'GW-Stand Datensammler'),
  (4, 'Schüttung Einzelmessung');
