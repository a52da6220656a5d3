/*
 * Collects column names, link names and fixed numeric keys shared by the editor models.
 * GwZuordPlParamModel implements this interface so it can use the COL_PL_ names without a prefix.
 * The prefix shows the table group a name belongs to: PN, AUF, MW and PL for columns, VAL_ for
 * numbers and LINK_ for links. Several constants with different prefixes hold the same string.
 * Renaming a database column therefore means updating every constant that carries that string.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

/**
 * Konstanten.
 */
public interface MWConstants
{
    /**
     * Column names with the COL_PN_ prefix. PROBENAHME_ZEITPUNKT is also defined as
     * COL_MW_PROBENAHME_ZEITPUNKT, and AUFTRAGGEBER_NR as COL_AUF_AUFTRAGGEBER_NR.
     */
    public static final String COL_PN_PROBENAHME_ZEITPUNKT = "PROBENAHME_ZEITPUNKT";
    public static final String COL_PN_AUFTRAGGEBER_NR = "AUFTRAGGEBER_NR";
    public static final String COL_PN_ANLASS_NR = "ANLASS_NR";
    public static final String COL_PN_ART_NR = "ART_NR";
    public static final String COL_PN_BEPROBUNGSRUNDE = "BEPROBUNGSRUNDE";
    public static final String COL_PN_UNTERS_LABOR_NR = "UNTERS_LABOR_NR";
    public static final String COL_PN_BEARB_NR_LABOR = "BEARB_NR_LABOR";
    public static final String COL_PN_AUFBEREITUNG_NR = "AUFBEREITUNG_NR";

    public static final String COL_PN_MATERIAL_LEITUNG_NR = "MATERIAL_LEITUNG_NR";
    public static final String COL_PN_ENTNAHMEGERAET_NR = "ENTNAHMEGERAET_NR";
    public static final String COL_PN_PUMPDAUER_HH = "PUMPDAUER_HH";
    public static final String COL_PN_PUMPDAUER_MM = "PUMPDAUER_MM";
    public static final String COL_PN_PUMPDAUER = "PUMPDAUER";
    public static final String COL_PN_FOERDERSTROM = "FOERDERSTROM";
    public static final String COL_PN_BEZUGSPUNKT = "BEZUGSPUNKT";
    public static final String COL_PN_ENTNAHMETIEFE = "ENTNAHMETIEFE";

    public static final String COL_PN_WSP_BEI_ENTNAHME = "WSP_BEI_ENTNAHME";
    public static final String COL_PN_BEMERKUNG = "BEMERKUNG";
    /**
     * ANALYSEN_ID is also defined as COL_MW_ANALYSEN_ID, and GW_NR_TEXT and LANGNAME below are
     * repeated under the COL_MW_ prefix.
     */
    public static final String COL_PN_ANALYSEN_ID = "ANALYSEN_ID";
    public static final String COL_PN_SOHLTIEFE = "SOHLTIEFE";
    public static final String COL_PN_PUMPE_DAUERBETRIEB = "PUMPE_DAUERBETRIEB";
    public static final String COL_PN_VOR_PN_ABGEPUMPTE_MENGE = "VOR_PN_ABGEPUMPTE_MENGE";
    public static final String COL_PN_ABPUMP_QS_NICHT_FESTSTELLBAR = "ABPUMP_QS_NICHT_FESTSTELLBAR";
    public static final String COL_PN_RUHEWASSERSPIEGEL = "RUHEWASSERSPIEGEL";
    public static final String COL_PN_GW_NR_TEXT = "GW_NR_TEXT";
    public static final String COL_PN_LANGNAME = "LANGNAME";

    // Auftrag
    public static final String COL_AUF_AUFTRAG_NR = "AUFTRAG_NR";
    /**
     * MO_NR is the same literal column name that GwZuordAuNutzungModel looks up in its master
     * model.
     */
    public static final String COL_AUF_MO_NR = "MO_NR";
    public static final String COL_AUF_MO_NR_AUS = "MO_NR_AUS";
    public static final String COL_AUF_ANLASS_AUS = "ANLASS_AUS";
    public static final String COL_AUF_ANLASS_IN = "ANLASS_IN";
    public static final String COL_AUF_KENNUNG = "KENNUNG";
    public static final String COL_AUF_LABOR_NR = "LABOR_NR";
    public static final String COL_AUF_AUFTRAGGEBER_NR = "AUFTRAGGEBER_NR";

    // Messwert
    public static final String COL_MW_MESSWERT = "MESSWERT";
    /**
     * VERFAHREN_NR, VORBEH_NR_1, VORBEH_NR_2, PARAMETER_NR and DIMENSION_NR have the same values
     * as the matching COL_PL_ constants. A model using either set finds the same column.
     */
    public static final String COL_MW_VERFAHREN_NR = "VERFAHREN_NR";
    public static final String COL_MW_VORBEH_NR_1 = "VORBEH_NR_1";
    public static final String COL_MW_VORBEH_NR_2 = "VORBEH_NR_2";
    public static final String COL_MW_MESSBED_1 = "MESSBED_1";
    public static final String COL_MW_TEXT = "TEXT";
    public static final String COL_MW_STATUS = "STATUS";
    public static final String COL_MW_ANALYSEN_ID = "ANALYSEN_ID";
    public static final String COL_MW_FREITEXT = "FREITEXT";
    public static final String COL_MW_PARAMETER_NR = "PARAMETER_NR";
    public static final String COL_MW_DIMENSION_NR = "DIMENSION_NR";
    // Parameter
    public static final String COL_MW_ANZ_NACHKOMMASTELLEN = "ANZ_NACHKOMMASTELLEN";
    /**
     * These entries follow the Parameter heading but still carry the COL_MW_ prefix, so the prefix
     * alone does not tell which group a name belongs to.
     */
    public static final String COL_MW_STANDARD_DIMENSION_NR = "STANDARD_DIMENSION_NR";
    public static final String COL_MW_FAKTOR_STANDARD = "FAKTOR_STANDARD";
    public static final String COL_MW_MESSTEMP_ERFORDERLICH = "MESSTEMP_ERFORDERLICH";
    public static final String COL_MW_QUALITATIV = "QUALITATIV";
    public static final String COL_MW_ERLAUBT_0 = "ERLAUBT_0";
    public static final String COL_MW_ERLAUBT_NEGATIV = "ERLAUBT_NEGATIV";
    public static final String COL_MW_OHNE_MESSWERT = "OHNE_MESSWERT";
    public static final String COL_MW_GW_NR_TEXT = "GW_NR_TEXT";
    public static final String COL_MW_LANGNAME = "LANGNAME";
    public static final String COL_MW_PROBENAHME_ZEITPUNKT = "PROBENAHME_ZEITPUNKT";
    public static final String COL_MW_MESSREIHEN_ID = "MESSREIHEN_ID";
    public static final String COL_MW_DATZEIT = "DATZEIT";
    public static final String COL_MW_MESSWERTTYP_NR = "MESSWERTTYP_NR";
    // GW_HINWEIS
    public static final String COL_MW_HINWEIS_NR = "HINWEIS_NR";
    /**
     * The hint and influence columns below use the COL_MW_ prefix as well.
     */
    public static final String COL_MW_BEEINFLUSSUNG_NR = "BEEINFLUSSUNG_NR";
    public static final String COL_MW_BEEINFLUSSUNG_OHNE_MESSWERT = "BEEINFLUSSUNG_OHNE_MESSWERT";
    public static final String COL_MW_HINWEIS_OHNE_MESSWERT = "HINWEIS_OHNE_MESSWERT";

    // Listen-Parameter
    public static final String COL_PL_PARLISTE_NAME = "NAME";
    /**
     * GwZuordPlParamModel resolves this name and PARLISTE_NR into its cached ColIndices. The list
     * name used in its duplicate message is read through COL_PL_PARLISTE_NAME, whose value is the
     * plain name NAME.
     */
    public static final String COL_PL_PARAMETER_NR = "PARAMETER_NR";
    public static final String COL_PL_PARLISTE_NR = "PARLISTE_NR";
    public static final String COL_PL_DIMENSION_NR = "DIMENSION_NR";
    public static final String COL_PL_VERFAHREN_NR = "VERFAHREN_NR";
    public static final String COL_PL_VORBEH_NR_1 = "VORBEH_NR_1";
    public static final String COL_PL_VORBEH_NR_2 = "VORBEH_NR_2";

    // Parameter-Nummern
    public static final int VAL_PARAM_FARBE = 5;
    /**
     * These are compile-time int constants, so the compiler copies their values into each class
     * that uses them. Changing a number requires recompiling those classes too. Within this group
     * every value is distinct, but they are not in ascending order.
     */
    public static final int VAL_PARAM_TRUEBUNG = 7;
    public static final int VAL_PARAM_GERUCH = 9;
    public static final int VAL_PARAM_BODENSATZ = 12;
    public static final int VAL_PARAM_TEMPERATUR = 4;
    public static final int VAL_PARAM_EL_LEITF = 14;
    public static final int VAL_PARAM_PH_WERT = 15;
    public static final int VAL_PARAM_SAUERSTOFF = 53;
    public static final int VAL_PARAM_O2_SAETTIGUNG = 202;
    public static final int VAL_PARAM_BK_PH_8_2 = 65;
    public static final int VAL_PARAM_BK_PH_4_3 = 64;
    public static final int VAL_PARAM_SCHUETTUNG = 3;
    public static final int VAL_PARAM_SICKERWASSER_GW = 557; // Sickerwasserbeprobung
                                                             // am Grundwasser
    public static final int VAL_PARAM_NIEDERSCHLAG = 349;
    public static final int VAL_PARAM_ABSTICH = 330;

    // Dimensions-Nummern
    public static final int VAL_DIM_MMOL_PRO_LITER = 196;
    /**
     * The dimension numbers are also distinct within their group. Only numbers from the same group
     * should be compared with one another.
     */
    public static final int VAL_DIM_MGRAMM_PRO_LITER = 138;
    public static final int VAL_DIM_GRAD_C = 185;
    public static final int VAL_DIM_MIKROSIEMENS_PRO_CM = 222;
    public static final int VAL_DIM_PROZENT = 1;
    public static final int VAL_DIM_LITER_PRO_SEK = 90;
    public static final int VAL_DIM_METER = 28;
    public static final int VAL_DIM_ZENTIMETER = 26;

    // Messwerttyp- und Auftraggeber-Nummern
    public static final int VAL_MWTYP_GW_STAND_EINZEL = 2;
    /**
     * Numbers from different groups can be equal. VAL_AG_LEGACY_GWDB_WV and
     * VAL_MWTYP_GW_STAND_EINZEL are both 2, so a match means something only within one key space.
     */
    public static final int VAL_MWTYP_SCHUETTUNG_EINZEL = 4;
    public static final int VAL_AG_WASSERVERSORGUNGSUNTERNEHMEN = 7;
    public static final int VAL_AG_LEGACY_GWDB_WV = 2;

    /*
     * Selbstdefinierte Links im Taskeneditor.
     */
    /**
     * Liste-Parameter:
     */
    public static final String LINK_PARAMLISTE_PAR = "PAR";
    /**
     * The string value of LINK_PN_MESSWERTE differs from the constant's name, so a search should
     * use the string value.
     */
    public static final String LINK_PN_MESSWERTE = "GW_MESSWERT_GUETE";
    public static final String LINK_PAR_BEAUFTRAGT = "PAR_BEAUFTRAGT";
    public static final String LINK_PAR_FEHLEND = "PAR_FEHLEND";
    public static final String LINK_NICHT_BEAUFTRAGT = "NICHT_BEAUFTRAGT";
    /**
     * Holds the three link names in this order. final fixes only the array reference; it does not
     * freeze the array's elements.
     */
    public static final String[] LINKS_PAR_AUFTRAG = { LINK_PAR_BEAUFTRAGT, LINK_PAR_FEHLEND, LINK_NICHT_BEAUFTRAGT };

    /**
     * Parameterlisten-Parameter: Definition der Tabellenspalte aus Viewsicht.
     */
    public static final String DB_COL_PL_PARAMETER_NR = "L." + COL_PL_PARAMETER_NR;

}
