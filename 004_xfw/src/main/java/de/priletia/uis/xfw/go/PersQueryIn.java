/*
 * Runs a query whose @SET@ placeholder becomes a parenthesized value list, splitting the list into
 * chunks of BATCH_SIZE_DEFAULT and running the inherited statement once per chunk. exec and
 * execUpdate set mValuesSubstring before each super call, and getQuery reads it, so each chunk
 * sends different SQL text. Rows go to an optional processor; update counts are summed.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.xfw.util.ThrowingConsumer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

/**
 * IN-Abfrage mit einem SET-Platzhalter in der Abfrage.
 * WHERE ... IN @SET@
 */
public class PersQueryIn<R> extends PersQuery<R>
{
	/**
	 * Must be non-null; an empty list runs no statement, so exec yields null and execUpdate 0.
	 */
	private final List<?> mValues;
	private CharSequence mValuesSubstring;
	private ThrowingConsumer<ResultSet, SQLException> mResultSetProcessor;
	
	public PersQueryIn(
		final String query, final List<?> values, Object... params )
	{
		super( query, params );
		mValues = Objects.requireNonNull( values );
	}
	
	public final PersQueryIn<R> setResultSetProcessor(
		final ThrowingConsumer<ResultSet, SQLException> processor )
	{
		mResultSetProcessor = processor;
		return this;
	}
	
	@Override
	public final String getQuery()
	{
		if ( mValuesSubstring == null )
			return super.getQuery();
		
		// Replaces every occurrence of the placeholder with the current chunk.
		return super.getQuery().replace( "@SET@", mValuesSubstring );
	}
	
	@Override
	public R output( final ResultSet rs )
		throws SQLException, FWDBException
	{
		// Without a processor no rows are read and the result is null.
		if ( mResultSetProcessor != null )
		{
			int rsCounter = 0;
			
			while ( rs.next() )
			{
				mResultSetProcessor.execute( rs );
				
				if ( rs.isClosed() ) // schon geschlossen
					return null;
				
				++rsCounter;
				PersQuery.adjustFetchSize( rs, rsCounter );
			}
		}
		
		return null;
	}

	@Override
	public final R exec( final Connection con ) throws FWDBException
	{
		final int size = mValues.size();
		R result = null;
		
		// Example: 2500 values give offsets 0, 1000 and 2000, so three statements; only the last
		// chunk's result is returned.
		for ( int i = 0; i < size; i += BATCH_SIZE_DEFAULT )
		{
			final StringBuilder sb = new StringBuilder( "(" );
			
			Pers.appendValues( sb, mValues, i, BATCH_SIZE_DEFAULT );
			sb.append( ')' );
			mValuesSubstring = sb;
			
			result = super.exec( con );
		}
		
		return result;
	}

	@Override
	public final int execUpdate( final Connection con )
		throws FWDBException
	{
		final int size = mValues.size();
		int result = 0;
		
		for ( int i = 0; i < size; i += BATCH_SIZE_DEFAULT )
		{
			final StringBuilder sb = new StringBuilder( "(" );
			
			Pers.appendValues( sb, mValues, i, BATCH_SIZE_DEFAULT );
			sb.append( ')' );
			mValuesSubstring = sb;
			
			// Counts from all chunks are added up.
			result += super.execUpdate( con );
		}
		
		return result;
	}
}
