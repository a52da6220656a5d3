/*
 * Holds SQL text that deletes measurement rows, orders and parameter assignments, and a select of
 * AU_NR values. Each builder method starts from a fixed prefix and lets SqlTools.appendInCondition
 * add the IN condition on the given column. The private constructor and the abstract modifier
 * leave the class with static members only.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import xcnf.core.jdbc.SqlTools;

public abstract class EditorSQL {
	
	private EditorSQL() {}
	
	/* die Messwerte einer Analyse dürfen nur von Messorten mit zugeordneten Parametern vorbereitet sein..*/
	public static final String SQL_DELETE_NICHT_BEAUFTRAGT = "delete from GW_MESSWERT_GUETE where (MESSREIHEN_ID, ANALYSEN_ID) IN (select MW.MESSREIHEN_ID, MW.ANALYSEN_ID from GW_MESSWERT_GUETE MW join GW_MESSREIHENKOPF MR on MW.MESSREIHEN_ID = MR.MESSREIHEN_ID where not exists (select 1 from GW_ZUORD_PL_PARAMETER Z join GW_AUFTRAG A on Z.PARLISTE_NR = A.PARLISTE_NR  where Z.PARAMETER_NR = MR.MESSGROESSE_NR AND nvl(A.MO_NR_AUS,A.MO_NR) = MR.MESSORT_NR))";

	/**
	 * Narrows the base delete to the given analysis IDs. The appended ANALYSEN_ID condition joins
	 * the outer WHERE with AND, next to the row-value IN subquery.
	 */
	public static String sqlDeleteNichtBeauftragt(final Iterable<?> analyseIDs) {
		final StringBuilder command = new StringBuilder(SQL_DELETE_NICHT_BEAUFTRAGT);
		SqlTools.appendInCondition(command.append(" AND "), "ANALYSEN_ID", analyseIDs);
		return command.toString();
	}
	
	/**
	 * Deletes series heads that have no rows left in either GW_MESSWERT_GUETE or
	 * GW_MESSWERT_MENGE.
	 */
	public static final String SQL_DELETE_MESSREIHEN_OHNE_MESSWERTE =
	  "delete from GW_MESSREIHENKOPF MR where not exists (select 1 from GW_MESSWERT_GUETE M where M.MESSREIHEN_ID = MR.MESSREIHEN_ID) and not exists (select 1 from GW_MESSWERT_MENGE M where M.MESSREIHEN_ID = MR.MESSREIHEN_ID)";

	public static String sqlDeleteAuftraegeForMessorte(final Iterable<?> messortIDs) {
		final StringBuilder command = new StringBuilder("delete from GW_AUFTRAG WHERE ");
		// Matches MO_NR_AUS where it is set and otherwise MO_NR, the same measuring-site rule the
		// base delete uses.
		SqlTools.appendInCondition(command, "nvl(MO_NR_AUS, MO_NR)", messortIDs);
		return command.toString();
	}
	
	public static String sqlDeleteParameterForAuftragParamlisten(final Iterable<?> listeIDs) {
		final StringBuilder command = new StringBuilder("delete from GW_ZUORD_PL_PARAMETER WHERE ");
		SqlTools.appendInCondition(command, "PARLISTE_NR", listeIDs);
		return command.toString();
	}
	
	public static String sqlSelectAufschlussIDsForMessorte(final Iterable<?> messortIDs) {
		final StringBuilder command = new StringBuilder("select AU_NR from GW_ZUORD_MESSORT_AUFSCHLUSS where ");
		SqlTools.appendInCondition(command, "MO_NR", messortIDs);
		return command.toString();
	}
	
}
