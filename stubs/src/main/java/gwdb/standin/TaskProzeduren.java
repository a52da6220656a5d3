// Stand-in for the Oracle stored procedures of the groundwater database that the task server
// (de.priletia.uis.xfw.task.server) runs; registered in H2 by CREATE ALIAS in
// 004_xfw/src/main/resources/de/priletia/uis/xfw/task/task-schema.sql.
package gwdb.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class TaskProzeduren {

	private TaskProzeduren() {
	}

	/** GW_TASK_PROTOKOLL(TASK_OBJ_NR): schreibt den Lauf des Auftrags in das Protokoll GW_TASK_LOG. */
	public static void protokoll(Connection con, long objNr) throws SQLException {
		try (PreparedStatement st = con.prepareStatement("INSERT INTO GW_TASK_LOG (STARTZEIT, STR, TASK_OBJ_NR, POS) "
				+ "SELECT SYSDATE, 'Auftrag ausgefuehrt von ' || USER, ?, COALESCE(MAX(POS), 0) + 1 FROM GW_TASK_LOG "
				+ "WHERE TASK_OBJ_NR = ?")) {
			st.setLong(1, objNr);
			st.setLong(2, objNr);
			st.executeUpdate();
		}
	}
}
