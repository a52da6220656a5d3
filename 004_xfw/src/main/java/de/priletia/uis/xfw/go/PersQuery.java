/*
 * Runs one parameterized SQL statement over JDBC and turns its result into a value of type R. The
 * no-argument exec and execUpdate pick a connection unless a caller statement is set.
 * exec(Connection) prepares the statement or reuses the caller's, binds parameters through input,
 * runs it and hands the ResultSet to output, which subclasses and the static factories override.
 * With a batch size set, execUpdate only queues rows until the counter reaches that size, so
 * flushBatch must follow the last call. Every SQLException is rethrown as an FWDBException
 * carrying the query text.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.util.ThrowingConsumer;
import de.priletia.uis.xfw.util.ThrowingFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersQuery<R> 
{
	public static final int BATCH_SIZE_DEFAULT = 1000;
	
	private static final Logger logger
		= LoggerFactory.getLogger( PersQuery.class );
	
	/**
	 * Read once when the class loads; timing logs need both this flag and the logger level.
	 */
	private static final boolean DBLOG
		= AppSettings.getInstance().getDBPrintouts();
	
	private final String mQuery;
	/**
	 * Bound in order to placeholders 1..n; null or empty means nothing is bound.
	 */
	private Object[] mParams;
	/**
	 * Caller-owned statement: when set, no connection is used and this class never closes it.
	 */
	private PreparedStatement mUseStatement;
	/**
	 * A value of 0 or less runs each update at once; above 0, rows are queued with addBatch.
	 */
	private int mBatchSize;
	/**
	 * Rows queued since the last executeBatch; compared against mBatchSize.
	 */
	private int mBatchCounter;
	/**
	 * Applied to the statement before each query when greater than 0.
	 */
	private int mInitialFetchSize;
	
	public PersQuery( final String query )
	{
		mQuery = query;
	}
	
	public PersQuery( final String query, final Object... params )
	{
		mQuery = query;
		mParams = params;
	}
	
	public final PersQuery<R> setParams( final Object... params )
	{
		mParams = params;
		return this;
	}
	
	protected final Object[] getParams() { return mParams; }
	
	public PersQuery<R> setInitialFetchSize( final int size )
	{
		mInitialFetchSize = size;
		return this;
	}
	
	public final void usePreparedStatement( final PreparedStatement statement )
	{
		usePreparedStatement( statement, 0 );
	}
	
	/**
	 * Restarts the row counter, so rows counted for an earlier statement are not carried over.
	 */
	public final void usePreparedStatement(
		final PreparedStatement statement, final int batchSize )
	{
		mUseStatement = statement;
		mBatchSize = batchSize;
		mBatchCounter = 0;
	}
	
	protected final PreparedStatement getUsePreparedStatement()
	{
		return mUseStatement;
	}
	
	/**
	 * Example: params ("a", 5) give setObject(1, "a") and setObject(2, 5).
	 */
	public void input( final PreparedStatement s )
		throws SQLException, FWDBException
	{
		if ( ( mParams == null ) || ( mParams.length <= 0 ) )
			return;
		
		int index = 1;
		
		for ( final Object obj: mParams )
			s.setObject( index++, obj );
	}
	
	/**
	 * The default reads no rows and yields null, so plain instances only suit statements whose
	 * result is ignored.
	 */
	public R output( final ResultSet rs )
		throws SQLException, FWDBException
	{
		return null;
	}
	
	public String getQuery() { return mQuery; }
	
	protected FWDBException dbError( final SQLException ex )
	{
		return wrapException( ex, getQuery() );
	}
	
	/**
	 * Details look like "SQL: " + query + newline + driver message, keeping the failing statement
	 * next to the error.
	 */
	public static FWDBException wrapException(
		final SQLException ex, final String query )
	{
		final FWDBException dbex = new FWDBException( ex );
		
		final String details = "SQL: " + query + "\n" + ex.getMessage();
		
		dbex.setDetails( details );
		return dbex;
	}
	
	protected Connection getDefaultConnection() throws FWDBException
	{
		return Pers.checkConnection();
	}
	
	public final R exec() throws FWDBException
	{
		// A null connection is passed when a statement is set, because exec(Connection) then never
		// touches it.
		return exec( ( mUseStatement == null ) ? getDefaultConnection() : null );
	}
	
	public final int execUpdate() throws FWDBException
	{
		return execUpdate(
			( mUseStatement == null ) ? getDefaultConnection() : null );
	}
	
	public R exec( final Connection con ) throws FWDBException
	{
		PreparedStatement statement = null;
		ResultSet rs = null;
		
		try {
			statement = ( mUseStatement != null ) ? mUseStatement
				: con.prepareStatement( getQuery() );
			
			input( statement );
			rs = exec( statement );
			
			return output( rs );
		} catch ( final SQLException ex ) {
			throw dbError( ex );
		} finally {
			close( rs );
			// Identity check keeps a caller-supplied statement open for reuse; only statements
			// prepared here are closed.
			if ( statement != mUseStatement )
				close( statement );
		}
	}
	
	/**
	 * Update-Abfrage ausfuehren.
	 * ACHTUNG: Falls {@link #usePreparedStatement} mit Batch-Size gesetzt
	 * wurde, werden manche Batch-Abfragen tatsaechlich noch nicht ausgefuehrt.
	 * Im Regelfall ist nach Update-Abfragen der Aufruf {@link #flushBatch} noetig!
	 */
	public int execUpdate( final Connection con )
		throws FWDBException
	{
		PreparedStatement statement = null;
		
		try {
			statement = ( mUseStatement != null ) ? mUseStatement
				: con.prepareStatement( getQuery() );
						
			input( statement );
			
			// Batch-Verarbeitung
			if ( mBatchSize > 0 )
			{
				if ( DBLOG && logger.isDebugEnabled() )
					logger.info( "SQL ADD BATCH" );
				
				statement.addBatch();
				
				// Example: batch size 3, the first two calls return 0, the third sends all three
				// rows and returns their summed count.
				if ( ++mBatchCounter >= mBatchSize )
					return execBatch( statement );
				
				// Zero here means queued, not that no rows were affected.
				return 0;
			}
			
			return execUpdate( statement );
		} catch ( final SQLException ex ) {
			throw dbError( ex );
		} finally {
			if ( statement != mUseStatement )
				close( statement );
		}
	}
	
	/**
	 * {@link #usePreparedStatement} muss mit einer Batch-Size > 0
	 * verwendet worden sein
	 */
	public int flushBatch() throws FWDBException
	{
		try {
			// Without a batch size nothing was queued, so there is nothing to send.
			if ( mBatchSize <= 0 )
				return 0;
		
			// Sends whatever is queued, even fewer rows than the batch size.
			return execBatch( mUseStatement );
		} catch ( final SQLException ex ) {
			throw dbError( ex );
		}
	}
	
	protected ResultSet exec( final PreparedStatement statement )
		throws SQLException
	{
		// Set on the statement before executeQuery so it already applies to the first fetch; it is
		// only ever raised.
		if ( mInitialFetchSize > 0 )
			increaseFetchSize( statement, mInitialFetchSize );
		
		// Computed once so the start time and the elapsed line are written together or not at all.
		final boolean log = DBLOG && logger.isInfoEnabled();
		long start = 0L;
		
		if ( log )
		{
			logger.info( "SQL: " + getQuery() );
			start = System.currentTimeMillis();
		}
		
		final ResultSet rs = statement.executeQuery();
		
		if ( log )
			logger.info( "milliseconds: " + ( System.currentTimeMillis() - start ) );
		
		return rs;
	}
	
	protected int execUpdate( final PreparedStatement statement )
		throws SQLException
	{
		final boolean log = DBLOG && logger.isInfoEnabled();
		long start = 0L;
		
		if ( log )
		{
			logger.info( "SQL: " + getQuery() );
			start = System.currentTimeMillis();
		}
		
		final int res = statement.executeUpdate();
		
		if ( log )
			logger.info( "milliseconds: " + ( System.currentTimeMillis() - start ) );
		
		return res;
	}
	
	/**
	 * Sums the per-row update counts; the first negative entry, such as JDBC's SUCCESS_NO_INFO or
	 * EXECUTE_FAILED, is returned as is. Example: [1, 2, 1] gives 4, [1, -2, 1] gives -2.
	 */
	protected int execBatch( final PreparedStatement statement )
		throws SQLException
	{
		final boolean log = DBLOG && logger.isInfoEnabled();
		long start = 0L;
		
		if ( log )
		{
			logger.info( "SQL EXEC BATCH: " + getQuery() );
			start = System.currentTimeMillis();
		}
		
		final int[] batchResult = statement.executeBatch();
		// Reset only after executeBatch returns, together with clearBatch, so the next batch
		// starts empty.
		mBatchCounter = 0;
		statement.clearBatch();
		
		if ( log )
			logger.info( "milliseconds: " + ( System.currentTimeMillis() - start ) );
		
		int result = 0;
		
		for ( final int subresult: batchResult )
		{
			if ( subresult < 0 )
				return subresult;
			
			result += subresult;
		}
		
		return result;
	}
	
	protected void close( final ResultSet rs )
	{
		if ( rs != null )
			try { rs.close(); } catch ( final SQLException ex ) { }
	}
	
	protected void close( final Statement statement )
	{
		if ( statement != null )
			try { statement.close(); } catch ( final SQLException ex ) { }
	}
	
	@Override
	public String toString() { return getQuery(); }
	
	public static void adjustFetchSize(
		final ResultSet resultSet, final int stepCount )
		throws SQLException
	{
		// Raises the fetch size in steps while rows are read: to 100 at the tenth row and to 1000
		// at the hundredth; other counts change nothing.
		if ( stepCount == 10 )
			increaseFetchSize( resultSet, 100 );
		else if ( stepCount == 100 )
			increaseFetchSize( resultSet, 1000 );
	}
	 	
	public static void increaseFetchSize(
		final ResultSet resultSet, final int size )
		throws SQLException
	{
		final int current = resultSet.getFetchSize();
		
		// Only raises; a size at or below the current one is ignored.
		if ( size > current )
			resultSet.setFetchSize( size );
	}
	
	public static void increaseFetchSize(
		final Statement statement, final int size )
		throws SQLException
	{
		final int current = statement.getFetchSize();
		
		if ( size > current )
			statement.setFetchSize( size );
	}
	
	public static PersQuery<Object> forSingle(
		final String query, final Object... params )
	{
		return new PersQuery<Object>( query, params )
		{
			@Override
			public Object output( final ResultSet rs ) throws SQLException
			{
				// Yields the first column of the first row, or null when there are no rows; a NULL
				// value looks the same as no row.
				return rs.next() ? rs.getObject( 1 ) : null;
			}
		};
	}
	
	public static <R> PersQuery<R> forSingle(
		final String query, final ThrowingFunction<ResultSet, R, SQLException> extractor,
		Object... params )
	{
		return new PersQuery<R>( query, params )
		{
			@Override
			public R output( final ResultSet rs ) throws SQLException
			{
				// The extractor sees only the first row.
				return rs.next() ? extractor.execute( rs ) : null;
			}
		};
	}
	
	public static <R> PersQuery<List<R>> forList(
		final String query, final ThrowingFunction<ResultSet, R, SQLException> extractor,
		Object... params )
	{
		return new PersQuery<List<R>>( query, params )
		{
			@Override
			public List<R> output( final ResultSet rs ) throws SQLException
			{
				// Null values from the extractor are left out of the list.
				final ArrayList<R> result = new ArrayList<>();
				int rsCounter = 0;
				
				while ( rs.next() )
				{
					final R value = extractor.execute( rs );
					
					if ( value != null )
						result.add( value );
					
					// Lets the extractor end the loop by closing the result set, before next is
					// called on it.
					if ( rs.isClosed() ) // schon geschlossen
						return result;
					
					++rsCounter;
					adjustFetchSize( rs, rsCounter );
				}
				
				return result;
			}
		};
	}
	
	public static PersQuery<Void> of(
		final String query,
		final ThrowingConsumer<ResultSet, SQLException> processor,
		Object... params )
	{
		return new PersQuery<Void>( query, params )
		{
			@Override
			public Void output( final ResultSet rs ) throws SQLException
			{
				int rsCounter = 0;
				
				while ( rs.next() )
				{
					// Each row goes to the processor; the query itself yields null.
					processor.execute( rs );
					
					if ( rs.isClosed() ) // schon geschlossen
						return null;
					
					++rsCounter;
					adjustFetchSize( rs, rsCounter );
				}
				
				return null;
			}
		};
	}

	public static Integer readInteger( final ResultSet rs, final int index )
		throws SQLException
	{
		final int result = rs.getInt( index );
		// getInt returns 0 for SQL NULL, so wasNull, checked right after the getter, tells the two
		// apart; the other readers work the same way.
		return rs.wasNull() ? null :  Integer.valueOf( result );
	}
	
	public static Long readLong( final ResultSet rs, final int index )
		throws SQLException
	{
		final long result = rs.getLong( index );
		return rs.wasNull() ? null :  Long.valueOf( result );
	}
	
	public static Double readDouble( final ResultSet rs, final int index )
		throws SQLException
	{
		final double result = rs.getDouble( index );
		return rs.wasNull() ? null : Double.valueOf( result );
	}
	
	public static Boolean readBoolean( final ResultSet rs, final int index )
		throws SQLException
	{
		final boolean result = rs.getBoolean( index );
		return rs.wasNull() ? null : Boolean.valueOf( result );
	}
}
