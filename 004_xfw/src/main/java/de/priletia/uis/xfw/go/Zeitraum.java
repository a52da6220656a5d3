package de.priletia.uis.xfw.go;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Zeitraum, der ueber zwei Zeitwerte <tt>von</tt> und <tt>bis</tt> definiert ist.
 * <p>
 * Ein Zeitraum ohne <tt>bis</tt> ist <tt>offen</tt>. Fehlt <tt>von</tt>, ist der
 * Zeitraum nach vorne unbegrenzt.
 *
 * <p> Ein Spezialfall ist <tt>[ zeitpunkt, zeitpunkt ]</tt>, ein Rahmen um genau
 * einen Zeitpunkt.
 *
 * <p>Ein erzeugter Zeitraum kann nicht mehr veraendert werden.</p>
 */
public class Zeitraum 
	implements Externalizable, Comparable<Zeitraum>, Cloneable
{
	static final long serialVersionUID = -8839771554794828597L;


	/**
	 * ALWAYS has neither bound. NEVER overrides isNever and counts as empty in contains,
	 * intersects, compareTo and equals.
	 */
	public static final Zeitraum ALWAYS = new Zeitraum() { };

	public static final Zeitraum NEVER = new Zeitraum()
	{
		@Override
		public boolean isNever() { return true; }
		
		@Override
		public String toString() { return "()"; }
	};
	
	/**
	 * ALWAYS and NEVER are written as a {@link Konstante}, since their anonymous classes cannot be
	 * read back, and are read back as the constants themselves.
	 */
	protected Object writeReplace()
	{
		return ( ( this == ALWAYS ) || ( this == NEVER ) ) ? new Konstante( isNever() ) : this;
	}

	/** Serialisierte Form von ALWAYS und NEVER. */
	public record Konstante( boolean never ) implements Serializable
	{
		private Object readResolve() { return never ? NEVER : ALWAYS; }
	}

	private Date mVon;
	private Date mBis;
	
	/**
	 * A public no-argument constructor is needed for Externalizable to read instances back.
	 */
	public Zeitraum() { }

	public Zeitraum( final Date seit )
	{
		mVon = seit;
		mBis = null;
	}

	/**
	 * @param von
	 * @param bis darf null sein
	 */
	public Zeitraum( final Date von, final Date bis )
		throws ZeitraumException
	{
		if ( isAllowed( von, bis ) )
		{
			mVon = von;
			mBis = bis;
		}
		else throw new ZeitraumException( 2 );
	}

	public static Zeitraum of( final Date seit )
	{
		return of( seit, null );
	}
	
	public static Zeitraum of( final Date von, final Date bis )
	{
		if ( ( von == null ) && ( bis == null ) )
			return ALWAYS;
		
		try {
			return new Zeitraum( von, bis );
		} catch ( final ZeitraumException exc ) {
			// When von lies after bis, the fallback is the single point at bis. For example, von
			// 20 and bis 10 give [10, 10].
			return new Zeitraum( bis, bis );
		}
	}
	
	/**
	 * Erzeugt einen Zeitraum mit neuem Beginn; das Ende bleibt erhalten.
	 */
	public Zeitraum shiftBegin( final Date begin )
		throws ZeitraumException
	{
		if ( isNever() )
			return new Zeitraum( begin, begin );
		
		// Returning this is possible because instances never change.
		return Objects.equals( begin, mVon ) ? this : new Zeitraum( begin, mBis );
	}

	/**
	 * Verschiebung, bei Exception wird ein Zeitpunkt geliefert.
	 * @see #shiftBegin
	 */
	public Zeitraum shiftBeginSilent( final Date begin )
	{
		try {
			return shiftBegin( begin );
		} catch ( final ZeitraumException ex ) {
			return new Zeitraum( begin, begin );
		}
	}

	/**
	 * Erzeugt einen Zeitraum mit neuem Ende; der Beginn bleibt erhalten.
	 */
	public Zeitraum shiftEnd( final Date end )
		throws ZeitraumException
	{
		if ( isNever() )
			return new Zeitraum( end, end );
		
		return Objects.equals( end, mBis ) ? this : new Zeitraum( mVon, end );
	}

	/**
	 * Verschiebung, bei Exception wird ein Zeitpunkt geliefert.
	 * @see #shiftEnd
	 */
	public Zeitraum shiftEndSilent( final Date end )
	{
		try {
			return shiftEnd( end );
		} catch ( final ZeitraumException ex ) {
			return new Zeitraum( end, end );
		}
	}

	public final Date getVon() { return mVon; }

	public final Date getBis() { return mBis; }
	
	public boolean isZeitpunkt()
	{
		// A point needs both bounds set and equal.
		return ( mVon != null ) && mVon.equals( mBis );
	}

	public boolean isOffen() { return ( mBis == null ); }
	
	public boolean isUnspecified()
	{
		return ( mVon == null ) && ( mBis == null );
	}

	public boolean isNever() { return false; }
	
	/**
	* Faellt ein Zeitpunkt in den Zeitraum?
	* @param d zu pruefender Zeitpunkt 
	* @return -1 Zeitpunkt liegt vor dem Beginn des Zeitraums
	* <br> 0 Zeitpunkt liegt innerhalb des Zeitraums
	* <br> 1 Zeitpunkt liegt nach dem Ende des Zeitraums/leerer Zeitraum
	*/
	public int contains( final Date d )
	{
		if ( isNever() )
			return 1;
		
		if ( mVon != null )
		{
			// Both bounds are inclusive, so d equal to von or bis counts as inside. d must not be
			// null.
			if ( d.before( mVon ) )
				return -1;
		}
		
		if ( mBis != null )
		{
			if ( d.after( mBis ) )
				return 1;
		}
		
		return 0;
	}
	
	/**
	* Ueberschneiden sich dieser Zeitraum und <tt>z</tt>? 
	* @return -1 dieser Zeitraum liegt ganz vor <tt>z</tt> oder ist leer
	* <br> 0 die Zeitraeume ueberschneiden sich
	* <br> 1 dieser Zeitraum liegt ganz nach <tt>z</tt>
	*/
	public int intersects( final Zeitraum z )
	{
		if ( isNever() )
			return -1;
		
		if ( z.isNever() )
			return 1;
		
		Date d = z.getVon();
		
		if ( d != null )
		{
			// If z begins after this ends, this lies wholly before z.
			if ( contains( d ) > 0 )
				return -1;
		}
		
		d = z.getBis();
		
		if ( d != null )
		{
			if ( contains( d ) < 0 )
				return 1;
		}
		
		return 0;
	}
	
	/**
	* Erweitert einen Zeitraum minimal, damit er den angegebenen 
	* Zeitpunkt beinhaltet. 
	* @param date Zeitpunkt
	* @return Neuer erweiterter Zeitraum
	*/
	public Zeitraum extendTo( final Date date )
	{
		if ( isNever() )
			return new Zeitraum( date, date );
		
		final int n = contains( date );
		
		if ( n == 0 )
			return this;
		
		if ( n < 0 )
			return new Zeitraum( date, mBis );
		
		return new Zeitraum( mVon, date );
	}
	
	/**
	* Erweitert diesen Zeitraum so, dass dabei der uebergebene Zeitraum
	* komplett enthalten ist. Wird ggf. auch unbegrenzt erweitert.
	* @param z enthaltener Zeitraum
	* @return Neuer erweiterter Zeitraum
	*/
	public Zeitraum extendToCover( final Zeitraum z )
	{
		if ( isNever() || z.isNever() )
			return ( z.isNever() ) ? this : z;
		
		final Date peerVon = z.getVon();
		final Date peerBis = z.getBis();
		final Date resultVon =
			( ( peerVon != null ) && ( contains( peerVon ) >= 0 ) ) ? mVon : peerVon;
			
		final Date resultBis =
			( ( peerBis != null ) && ( contains( peerBis ) <= 0 ) ) ? mBis : peerBis;
			
		return ( Objects.equals( mBis, resultBis )
			&& Objects.equals( mVon, resultVon ) )
			? this : new Zeitraum( resultVon, resultBis );
	}

	public static boolean isAllowed( final Date von, final Date bis )
	{
		// Equal bounds are allowed and form a point. A missing bound is always allowed.
		return ( bis == null ) || ( von == null ) || ( ! von.after( bis ) );
	}
	
	/**
	 * Vergleicht zwei Zeitraeume lexikographisch nach <tt>Bis</tt> und dann
	 * nach <tt>Von</tt>, wobei fehlende Werte als unendlich bzw. minus unendlich
	 * interpretiert werden.
	 */
	@Override
	public int compareTo( final Zeitraum z )
	{
		if ( isNever() )
			return z.isNever() ? 0 : -1;
		
		if ( z.isNever() )
			return 1;
		
		Date d1 = getBis();
		Date d2 = z.getBis();
		
		// A missing bis sorts as latest and a missing von as earliest. NEVER sorts before every
		// other period.
		long t1 = ( d1 == null ) ? Long.MAX_VALUE : d1.getTime();
		long t2 = ( d2 == null ) ? Long.MAX_VALUE : d2.getTime();
		int result = Long.compare( t1, t2 );
		
		if ( result != 0 )
			return result;
		
		d1 = getVon();
		d2 = z.getVon();
		t1 = ( d1 == null ) ? Long.MIN_VALUE : d1.getTime();
		t2 = ( d2 == null ) ? Long.MIN_VALUE : d2.getTime();
		
		return Long.compare( t1, t2 );
	}
	
	@Override
	public boolean equals( final Object obj )
	{
		if ( this == obj )
			return true;
		
		if ( obj instanceof Zeitraum )
		{
			final Zeitraum z = (Zeitraum)obj;
			
			// NEVER equals only NEVER, although ALWAYS also has both fields null.
			if ( isNever() || z.isNever() )
				return ( isNever() && z.isNever() );
			
			return Objects.equals( mVon, z.mVon )
				&& Objects.equals( mBis, z.mBis );
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash( mVon, mBis );
	}

	@Override
	public Zeitraum clone()
	{
		try {
			// The Date fields are shared with the copy, not duplicated.
			return (Zeitraum)super.clone();
		} catch ( final CloneNotSupportedException e ) {
			throw new IllegalStateException( e );
		}
	}

	@Override
	public String toString()
	{
		final String vonString = ( mVon == null ) ? "" : mVon.toString();
		final String bisString = ( mBis == null ) ? "" : mBis.toString();
		
		return "(" + vonString + " - " + bisString + ")";
	}
	
	@Override
	public void writeExternal( final ObjectOutput out ) throws IOException
	{
		// The write order von then bis must match readExternal.
		out.writeObject( mVon );
		out.writeObject( mBis );
	}
	
	@Override
	public void readExternal( final ObjectInput in )
		throws IOException, ClassNotFoundException
	{
		mVon = (Date)in.readObject();
		mBis = (Date)in.readObject();
	}
}
