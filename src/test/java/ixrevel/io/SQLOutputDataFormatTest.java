/*
 * Writes three records through an SQLOutputDataFormat with two statement templates and a commit
 * interval of 2. A second connection then shows what was committed, and a fourth record whose ID
 * is not a number has to fail.
 */
package ixrevel.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SQLOutputDataFormatTest {

	/**
	 * Two attributes in this order; record() adds its values by position.
	 */
	static final SimpleDataObjectMetaData META = new SimpleDataObjectMetaData();
	static {
		META.addAttributeMetaData("ID");
		META.addAttributeMetaData("NAME");
	}

	static DataObject record(final Object id, final String name) {
		final DataObject dob = new SimpleDataObjectFactory(META).makeDataObject();
		dob.add(id);
		dob.add(name);
		return dob;
	}

	static String query(final Connection conn, final String sql) throws SQLException {
		try (ResultSet rs = conn.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void writesEachRecordThroughAllTemplatesAndCommitsPerInterval() throws Exception {
		final String url = "jdbc:h2:mem:ixsql;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH";
		// Two connections to the same in-memory database: other sees only what conn has committed.
		try (Connection conn = DriverManager.getConnection(url); Connection other = DriverManager.getConnection(url)) {
			conn.createStatement().execute("CREATE TABLE A (ID INT, NAME VARCHAR(9)); CREATE TABLE B (ID INT)");
			// With autocommit off, rows stay invisible to other until conn is committed; the
			// format's own commit() and close() are overridden empty.
			conn.setAutoCommit(false);
			final Map<String, Object> ctx = Map.of("SQLStatement1", "INSERT INTO A VALUES (${ID}, '${NAME}')",
					"SQLStatement2", "INSERT INTO B VALUES (${ID})", "CommitInterval", 2);
			final SQLOutputDataFormat output = new SQLOutputDataFormat(ctx::get) {
				@Override
				public Connection getConnection() {
					return conn;
				}

				@Override
				public void commit() {
				}

				@Override
				public void close() {
				}
			};
			for (int id = 1; id <= 3; id++) {
				// The apostrophe in each name checks that values are bound rather than pasted into
				// the SQL, since the template turns into the placeholder form the failure message
				// shows.
				output.write(record(id, "it's " + id));
			}
			// the other connection sees what was committed: the first two records
			assertEquals("2", query(other, "SELECT COUNT(*) FROM A"));
			assertEquals("2", query(other, "SELECT COUNT(*) FROM B"));
			assertEquals("it's 2", query(other, "SELECT NAME FROM A WHERE ID = 2"));
			assertEquals("3", query(conn, "SELECT COUNT(*) FROM B"));

			// "x" cannot go into the INT column, and the failure arrives as a DataFormatException
			// naming the prepared statement.
			final DataFormatException failure = assertThrows(DataFormatException.class, () -> output.write(record("x", "y")));
			assertTrue(failure.getMessage().contains("INSERT INTO A VALUES (?, ?)"), failure.getMessage());
		}
	}
}
