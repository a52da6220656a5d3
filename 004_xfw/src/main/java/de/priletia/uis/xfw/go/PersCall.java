/*
 * Runs a stored procedure or function through a JDBC CallableStatement, reusing the query text and
 * parameters held by PersQuery. exec prepares the call, or reuses the statement from
 * getUsePreparedStatement, then calls input to bind parameters, executes, and passes both
 * statement and result set to output. PersCallSimpleProc returns nothing. PersCallSimpleFunc
 * registers parameter 1 for the return value and reads it back from there.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWDBException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PersCall<R> extends PersQuery<R> {

	public static class PersCallSimpleProc extends PersCall<Void> {

		public PersCallSimpleProc(String query, Object... params) {
			super(query, params);
		}
	}

	public static final class PersCallSimpleFunc<R> extends PersCall<R> {
		private final int mSQLType;

		public PersCallSimpleFunc(String query, int sqlType, Object... params) {
			super(query, params);
			mSQLType = sqlType;
		}

		@Override
		public void input(CallableStatement cstmt) throws SQLException {
			int n = 1;

			// The return value takes parameter 1, so the input parameters are bound from index 2
			// onward.
			cstmt.registerOutParameter(n++, mSQLType);

			fillInputParameters(cstmt, n);
		}

		@SuppressWarnings({ "unchecked", "unused" })
		@Override
		public R output(CallableStatement cstmt, ResultSet rs) throws SQLException {
			// The result comes from out parameter 1, and the result set is ignored; the cast to R
			// is unchecked.
			return (R) cstmt.getObject(1);
		}

	}

	public PersCall(String query) {
		super(query);
	}

	public PersCall(String query, Object... params) {
		super(query, params);
	}

	public void input(CallableStatement cstmt) throws SQLException {
		fillInputParameters(cstmt, 1);
	}

	/**
	 * Binds the parameters in order starting at index n and returns the next free index, so n=2
	 * with three parameters sets 2, 3 and 4 and returns 5. A null or empty array returns n
	 * unchanged.
	 */
	protected final int fillInputParameters(CallableStatement cstmt, int n) throws SQLException {
		Object[] ojs = getParams();

		if (ojs != null && ojs.length > 0) {
			for (Object o : ojs) {
				cstmt.setObject(n++, o);
			}
		}

		return n;
	}

	@Override
	public R output(ResultSet rs) throws SQLException, FWDBException {
		// The default result is null; subclasses override either this or the two-argument form.
		return null;
	}

	public R output(CallableStatement statement, ResultSet rs) throws SQLException, FWDBException {
		return output(rs);
	}

	@Override
	public final void input(PreparedStatement s) throws SQLException {
		input((CallableStatement) s);
	}

	@Override
	public final R exec(Connection con) throws FWDBException {
		CallableStatement statement = null;
		ResultSet rs = null;
		CallableStatement prepStatement = (CallableStatement) getUsePreparedStatement();
		try {
			statement = prepStatement != null ? prepStatement : con.prepareCall(getQuery());

			input(statement);
			rs = exec(statement);
			return output(statement, rs);
		} catch (SQLException ex) {
			throw dbError(ex);
		} finally {

			close(rs);
			// A reused prepared statement is left open for later calls; only a statement created
			// here is closed.
			if (statement != prepStatement) {
				close(statement);
			}
		}
	}
}
