/*
 * Collects text entries from the table named at construction for one or more task object numbers
 * within a time window, and joins them into one string. listAllEntries builds the SQL with the ids
 * in an IN list, adds the start time and an optional end time as bind parameters, and orders by
 * STARTZEIT and POS. An anonymous PersQuery appends each row to a shared StringBuilder while
 * iterating the result set.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.fw.sql.SqlUtil;
import de.priletia.uis.fw.util.FWDateTime;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

public class PersProcErrors {
	private final String tableName;

	public PersProcErrors(String tableName) {
		this.tableName = tableName;
	}

	public String listAllEntries(long objId, Date since, Optional<Date> toDate, long... additionalIds)
			throws FWDBException {

		// objId always comes first, followed by the additional ids; objId 7 with additional ids 8
		// and 9 gives [7, 8, 9].
		Object[] ids = new Object[additionalIds.length + 1];
		int i = 0;
		ids[i++] = objId;
		for (long addId : additionalIds) {
			ids[i++] = addId;
		}

		List<Object> params = new ArrayList<>();
		params.add(SqlUtil.dateToTimestamp(since));

		StringBuilder sql = new StringBuilder()
				.append("SELECT STARTZEIT, STR, TASK_OBJ_NR FROM ")
				.append(tableName);
		sql.append(" WHERE TASK_OBJ_NR in (");
		// The ids go into the SQL text through Pers.appendValues, not as bind parameters, so
		// params holds only the timestamps in placeholder order.
		Pers.appendValues(sql, ids, 0, 1000);
		sql.append(") AND STARTZEIT >= ? ");
		if (toDate.isPresent()) {
			sql.append("AND STARTZEIT <= ? ");
			params.add(SqlUtil.dateToTimestamp(toDate.get()));
		}
		sql.append("ORDER BY STARTZEIT, POS");

		StringBuilder result = new StringBuilder();

		PersQuery<Void> q = new PersQuery<Void>(sql.toString(), params.toArray()) {
			@Override
			public Void output(ResultSet rs) throws SQLException {
				int rsCounter = 0;
				while (rs.next()) {
					Timestamp date = rs.getTimestamp(1);
					String text = rs.getString(2);
					Object objID = rs.getObject(3);
					// Each row yields a header line with the timestamp and object number when
					// either is present, then the text on its own line; date D, id 7 and text "x"
					// give "D 7 \nx\n".
					if (date != null) {
						result.append(FWDateTime.wrap(SqlUtil.dateFromTimestamp(date))).append(' ');
					}
					if (objID != null) {
						result.append(objID).append(' ');
					}
					if (date != null || objID != null) {
						result.append('\n');
					}
					if (text != null) {
						result.append(text).append('\n');
					}
					rsCounter++;
					adjustFetchSize(rs, rsCounter);
				}
				return null;
			}
		};
		q.exec();
		return result.toString();
	}

}
