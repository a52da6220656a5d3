/*
 * Holds the shared names used by the editor extension: link identifiers, database column names
 * grouped by a prefix in the constant name, a default coordinate reference system and four integer
 * topology codes. Code refers to these constants instead of repeating the literals. Several
 * constants under different prefixes carry the same string, such as KOMMENTAR, HINWEIS, LAGE,
 * BIS_TIEFE, RUHEWASSERSPIEGEL and DRUCKVERHAELTNIS_NR. The value alone therefore does not tell
 * which group a column belongs to, and the view or table in use decides that.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.xfw.service.CRS;

/**
 * Interface fields are implicitly public, static and final, so a class implementing this interface
 * can use the names unqualified; the explicit modifiers change nothing.
 */
public interface MstConstants {
  /**
   * Link identifiers; each value equals its constant name without the LINK_ prefix.
   */
  static final String LINK_GW_AU = "GW_AU";
  static final String LINK_GW_MP = "GW_MP";
  static final String LINK_GW_PN = "GW_PN";
  static final String LINK_GW_EWS = "GW_EWS";
  static final String LINK_GW_MST_MO = "GW_MST_MO";

  /**
   * COL_X resolves to RECHTSWERT and COL_Y to HOCHWERT, so code written in x/y terms reaches these
   * columns through the two constants.
   */
  static final String COL_X = "RECHTSWERT";
  static final String COL_Y = "HOCHWERT";
  /**
   * Default taken from the framework's CRS type and declared together with the coordinate column
   * pair.
   */
  static final CRS CRS_DEFAULT = CRS.UTM;

  /**
   * Key number columns whose constant names carry no group prefix.
   */
  static final String COL_MO_NR = "MO_NR";
  static final String COL_AU_NR = "AU_NR";
  static final String COL_MP_NR = "MP_NR";
  static final String COL_GW_NR = "GW_NR";

  static final String COL_LANGNAME = "LANGNAME";
  static final String COL_LANGNAME_EXTERN = "LANGNAME_EXTERN";

  static final String COL_RW_HW_HERKUNFT_NR = "RW_HW_HERKUNFT_NR";
  static final String COL_KARTE_NR = "KARTE_NR";
  static final String COL_KARTE_TYP = "KARTE_TYP";

  /**
   * The numeric columns ending in _NR sit beside columns with the same stem and no suffix, so code
   * must pick the right variant for a place.
   */
  static final String COL_STAAT_NR = "STAAT_NR";
  static final String COL_GEMEINDE_NR = "GEMEINDE_NR";
  static final String COL_ORTSTEIL_NR = "ORTSTEIL_NR";
  static final String COL_KREIS = "KREIS";
  static final String COL_GEMEINDE = "GEMEINDE";
  static final String COL_ORTSTEIL = "ORTSTEIL";
  /**
   * Each axis is split into GRAD, MIN and SEK columns, while LAENGE and BREITE below are single
   * columns with the same stems, so both forms exist side by side.
   */
  static final String COL_BREITE_GRAD = "BREITE_GRAD";
  static final String COL_BREITE_MIN = "BREITE_MIN";
  static final String COL_BREITE_SEK = "BREITE_SEK";
  static final String COL_LAENGE_GRAD = "LAENGE_GRAD";
  static final String COL_LAENGE_MIN = "LAENGE_MIN";
  static final String COL_LAENGE_SEK = "LAENGE_SEK";
  static final String COL_LAENGE = "LAENGE";
  static final String COL_BREITE = "BREITE";

  static final String COL_ALIAS_1 = "ALIAS_1";
  static final String COL_ALIAS_2 = "ALIAS_2";

  static final String COL_DIENSTSTELLE_NR = "DIENSTSTELLE_NR";

  /**
   * The constant name contains FREIGABE, but the column value is only AUTOMATISCH.
   */
  static final String COL_FREIGABE_AUTOMATISCH = "AUTOMATISCH";

  /**
   * The COL_MO_ prefix exists only in the constant name, so COL_MO_KOMMENTAR, COL_MP_KOMMENTAR,
   * COL_PNST_KOMMENTAR and COL_AU_KOMMENTAR all resolve to KOMMENTAR.
   */
  static final String COL_MO_KOMMENTAR = "KOMMENTAR";
  /**
   * GW_NR_TEXT is a separate column from COL_GW_NR above.
   */
  static final String COL_MO_GW_NR_TEXT = "GW_NR_TEXT";
  static final String COL_MO_MO_TOPOLOGIE_NR = "MO_TOPOLOGIE_NR";
  static final String COL_MO_ZUSTAENDIGE_DST_NR = "ZUSTAENDIGE_DST_NR";
  static final String COL_MO_BESCHILDERT = "BESCHILDERT";
  static final String COL_MO_UEBERPRUEFT = "UEBERPRUEFT";
  static final String COL_MO_UEBERPRUEFUNGS_DATUM = "UEBERPRUEFUNGS_DATUM";
  static final String COL_MO_PFLICHTOBJEKT = "PFLICHTOBJEKT";
  static final String COL_MO_PERSONENBEZUG = "PERSONENBEZUG";

  /**
   * Plain int codes 1 to 4, declared after the MO_TOPOLOGIE_NR column constant; compare them with
   * the numeric value read from a column.
   */
  static final int VAL_TOPOLOGIE_STANDARD = 1;
  static final int VAL_TOPOLOGIE_MP_GETRENNT = 2;
  static final int VAL_TOPOLOGIE_PN_GETRENNT = 3;
  static final int VAL_TOPOLOGIE_MP_PN_GETRENNT = 4;

  /**
   * This group opens with its own id column. RUHEWASSERSPIEGEL and ANGEBOHRTER_WASSERSPIEGEL reuse
   * the column names of the matching AU constants further down.
   */
  static final String COL_AQ_MO_AQUIFER_ID = "MO_AQUIFER_ID";
  static final String COL_AQ_AQUIFER_NR = "AQUIFER_NR";
  static final String COL_AQ_GW_STOCKWERK_NR = "GW_STOCKWERK_NR";
  static final String COL_AQ_DRUCKVERHAELTNIS_NR = "DRUCKVERHAELTNIS_NR";
  static final String COL_AQ_RUHEWASSERSPIEGEL = "RUHEWASSERSPIEGEL";
  static final String COL_AQ_ANGEBOHRTER_WASSERSPIEGEL = "ANGEBOHRTER_WASSERSPIEGEL";

  /**
   * The group opens with its id column, and its BIS_TIEFE has the same value as COL_HYD_BIS_TIEFE.
   */
  static final String COL_FS_MO_FILTERSTRECKE_ID = "MO_FILTERSTRECKE_ID";
  static final String COL_FS_VON_TIEFE = "VON_TIEFE";
  static final String COL_FS_BIS_TIEFE = "BIS_TIEFE";
  static final String COL_FS_ANZAHL_FILTER = "ANZAHL_FILTER";

  static final String COL_GL_MO_GWLEITER_ID = "MO_GWLEITER_ID";
  static final String COL_GL_GWLEITER_NR = "GWLEITER_NR";
  /**
   * Same column name as COL_AQ_DRUCKVERHAELTNIS_NR; the two constants differ only in their prefix.
   */
  static final String COL_GL_DRUCKVERHAELTNIS_NR = "DRUCKVERHAELTNIS_NR";

  static final String COL_MP_HINWEIS = "HINWEIS";
  static final String COL_MP_LAGE = "LAGE";
  static final String COL_MP_KOMMENTAR = "KOMMENTAR";
  static final String COL_MP_BAUFORM_NR = "MP_BAUFORM_NR";

  /**
   * Unlike the MP group above, this height group has its own id column, MP_HOEHE_ID.
   */
  static final String COL_MPH_MP_HOEHE_ID = "MP_HOEHE_ID";
  static final String COL_MPH_GUELTIG_AB = "GUELTIG_AB";
  static final String COL_MPH_MP_BEZEICHNUNG = "MP_BEZEICHNUNG";
  static final String COL_MPH_MP_HOEHE = "MP_HOEHE";
  static final String COL_MPH_OPERATOR_NR = "OPERATOR_NR";
  static final String COL_MPH_HOEHENSYSTEM_NR = "HOEHENSYSTEM_NR";

  /**
   * This group shares HINWEIS, LAGE and KOMMENTAR with the MP group; only the bauform value
   * differs, PN_BAUFORM_NR versus MP_BAUFORM_NR.
   */
  static final String COL_PNST_HINWEIS = "HINWEIS";
  static final String COL_PNST_LAGE = "LAGE";
  static final String COL_PNST_KOMMENTAR = "KOMMENTAR";
  static final String COL_PNST_TRINKWASSER_DB_NR = "TRINKWASSER_DB_NR";
  static final String COL_PNST_BESONDERE_ANFORDERUNGEN_PN = "BESONDERE_ANFORDERUNGEN_PN";
  static final String COL_PNST_BAUFORM_NR = "PN_BAUFORM_NR";

  /**
   * COL_AU_BAUFORM_NR resolves to the unprefixed BAUFORM_NR, whereas the MP and PNST bauform
   * values carry MP_ and PN_ in the column name.
   */
  static final String COL_AU_BAUFORM_NR = "BAUFORM_NR";
  static final String COL_AU_GLA_NR = "GLA_NR";
  static final String COL_AU_LGRB_NR = "LGRB_NR";
  static final String COL_AU_INBETRIEBNAHME = "INBETRIEBNAHME";
  static final String COL_AU_BESEITIGUNG = "BESEITIGUNG";
  static final String COL_AU_GELAENDEHOEHE = "GELAENDEHOEHE";
  static final String COL_AU_HOEHENGENAUIGKEIT_NR = "HOEHENGENAUIGKEIT_NR";
  static final String COL_AU_GEMARKUNG_NR = "GEMARKUNG_NR";
  static final String COL_AU_FLUR_NR = "FLUR_NR";
  static final String COL_AU_FLURSTUECK_NR = "FLURSTUECK_NR";
  static final String COL_AU_FLURSTUECK_UNTERNR = "FLURSTUECK_UNTERNR";
  static final String COL_AU_FLURSTUECK_FOLGENR = "FLURSTUECK_FOLGENR";
  static final String COL_AU_LAND_NR = "LAND_NR";
  static final String COL_AU_STRASSE_GEWANN = "STRASSE_GEWANN";
  static final String COL_AU_AUSB_MIN_DURCHMESSER = "AUSB_MIN_DURCHMESSER";
  static final String COL_AU_AUSB_KOPF_DURCHMESSER = "AUSB_KOPF_DURCHMESSER";
  static final String COL_AU_AUSB_BIS_TIEFE = "AUSB_BIS_TIEFE";
  static final String COL_AU_AUSB_HAUPTMATERIAL_NR = "AUSB_HAUPTMATERIAL_NR";
  static final String COL_AU_QUELLFASSUNG_NR = "QUELLFASSUNG_NR";
  static final String COL_AU_QUELLART_NR = "QUELLART_NR";
  static final String COL_AU_QUELLAUSTRITTSART_NR = "QUELLAUSTRITTSART_NR";
  static final String COL_AU_BOHRVERFAHREN_NR = "BOHRVERFAHREN_NR";
  static final String COL_AU_BOHR_DURCHMESSER_MIN = "BOHR_DURCHMESSER_MIN";
  static final String COL_AU_BOHRTIEFE = "BOHRTIEFE";
  static final String COL_AU_BOHRFIRMA = "BOHRFIRMA";
  static final String COL_AU_DATUM_SOHLTIEFE = "DATUM_SOHLTIEFE";
  static final String COL_AU_SOHLTIEFE = "SOHLTIEFE";
  /**
   * Same value as COL_AQ_RUHEWASSERSPIEGEL; ANGEBOHRTER_WASSERSPIEGEL below likewise matches its
   * AQ constant.
   */
  static final String COL_AU_RUHEWASSERSPIEGEL = "RUHEWASSERSPIEGEL";
  static final String COL_AU_RUHEWASSERSPIEGEL_DATUM = "RUHEWASSERSPIEGEL_DATUM";
  static final String COL_AU_GRUNDWASSER_ANGETROFFEN_NR = "GRUNDWASSER_ANGETROFFEN_NR";
  static final String COL_AU_GRUNDWASSER_ANGETROFFEN_DATUM = "GRUNDWASSER_ANGETROFFEN_DATUM";
  static final String COL_AU_AKTENZEICHEN = "AKTENZEICHEN";
  static final String COL_AU_BOHR_ERG_VORH = "BOHR_ERG_VORH";
  static final String COL_AU_DRUCKPRUEF_ERG_VORH = "DRUCKPRUEF_ERG_VORH";
  static final String COL_AU_HERSTELLER_SONDE = "HERSTELLER_SONDE";
  static final String COL_AU_LGRB_UEBERNAHME_DATUM = "LGRB_UEBERNAHME_DATUM";
  static final String COL_AU_ANGEBOHRTER_WASSERSPIEGEL = "ANGEBOHRTER_WASSERSPIEGEL";
  static final String COL_AU_KOMMENTAR = "KOMMENTAR";

  /**
   * Here the group prefix is repeated in the column values as well, each one starting with EWS_.
   */
  static final String COL_EWS_ZWECK_NR = "EWS_ZWECK_NR";
  static final String COL_EWS_MEDIUM_NR = "EWS_MEDIUM_NR";
  static final String COL_EWS_FUELLMENGE = "EWS_FUELLMENGE";
  static final String COL_EWS_KONZENTRATION = "EWS_KONZENTRATION";
  static final String COL_EWS_ANZ_BOHRUNGEN = "EWS_ANZ_BOHRUNGEN";
  static final String COL_EWS_ENTZUGSLEISTUNG = "EWS_ENTZUGSLEISTUNG";
  static final String COL_EWS_SONDENLAENGE = "EWS_SONDENLAENGE";
  static final String COL_EWS_ENTZUGSLEISTUNG_KUEHLEN = "EWS_ENTZUGSLEISTUNG_KUEHLEN";
  static final String COL_EWS_PACKER = "EWS_PACKER";
  static final String COL_EWS_VERLORENER_PACKER = "EWS_VERLORENER_PACKER";
  static final String COL_EWS_VERPRESSSCHLAEUCHE_ANZ = "EWS_VERPRESSSCHLAEUCHE_ANZ";
  static final String COL_EWS_VERPRESSLANZE = "EWS_VERPRESSLANZE";
  static final String COL_EWS_BEMERKUNG_BAUSTOFF = "EWS_BEMERKUNG_BAUSTOFF";
  static final String COL_EWS_SONDENDURCHMESSER = "EWS_SONDENDURCHMESSER";
  static final String COL_EWS_SACHVERST_GEFORDERT = "EWS_SACHVERST_GEFORDERT";
  static final String COL_EWS_SACHVERST_NAME = "EWS_SACHVERST_NAME";
  static final String COL_EWS_GEOLOG_AUFNAHME = "EWS_GEOLOG_AUFNAHME";
  static final String COL_EWS_VERFUELLMENGE_SOLL = "EWS_VERFUELLMENGE_SOLL";
  static final String COL_EWS_VERFUELLMENGE_IST = "EWS_VERFUELLMENGE_IST";
  static final String COL_EWS_HILFSVERROHRUNG_LAENGE = "EWS_HILFSVERROHRUNG_LAENGE";
  static final String COL_EWS_HILFSVERROHRUNG_DURCHM = "EWS_HILFSVERROHRUNG_DURCHM";
  static final String COL_EWS_KONTROLLIERT = "EWS_KONTROLLIERT";
  static final String COL_EWS_DOTIERTER_BAUSTOFF = "EWS_DOTIERTER_BAUSTOFF";
  static final String COL_EWS_KIES_SAND = "EWS_KIES_SAND";
  static final String COL_EWS_EINBRINGTIEFE = "EWS_EINBRINGTIEFE";

  /**
   * The HYD, NZG and VF groups each open with an id column of the form AU_..._ID.
   */
  static final String COL_HYD_AU_HYDRO_LGRB_ID = "AU_HYDRO_LGRB_ID";
  static final String COL_HYD_PROFIL_NR = "PROFIL_NR";
  static final String COL_HYD_BIS_TIEFE = "BIS_TIEFE";
  
  static final String COL_NZG_AU_NUTZUNG_ID = "AU_NUTZUNG_ID";
  static final String COL_NZG_NUTZUNG_NR = "NUTZUNG_NR";
  static final String COL_NZG_NUTZUNG_VON = "NUTZUNG_VON";
  static final String COL_NZG_NUTZUNG_BIS = "NUTZUNG_BIS";

  static final String COL_VF_AU_VERFUELLUNG_ID = "AU_VERFUELLUNG_ID";
  static final String COL_VF_AUSBAU_TIEFE = "AUSBAU_TIEFE";
  static final String COL_VF_BOHR_DURCHMESSER = "BOHR_DURCHMESSER";
  static final String COL_VF_VERFUELLUNG_NR = "VERFUELLUNG_NR";
}
