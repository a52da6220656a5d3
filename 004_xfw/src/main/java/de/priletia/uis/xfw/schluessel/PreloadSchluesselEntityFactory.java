package de.priletia.uis.xfw.schluessel;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.dbconnect.Entity;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.SchluesselProvider;
import de.priletia.uis.fw.dienste.schluessel.modell.SchluesselEntityFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ein Spezialfall von SchluesselEntityFactory. Diese Klasse läd alle Instanzen beim ersten
 * Aufruf und "puffert" sie dann für zukünftige Aufrufe.
 */
public  class PreloadSchluesselEntityFactory extends SchluesselEntityFactory 
{
    private static final Logger logger = LoggerFactory.getLogger(PreloadSchluesselEntityFactory.class);

	// If this flag is set, preloading is enabled.
	private boolean mPreloadEnabled = true;

	// If this flag is set, preloading has been triggered yet.
	private boolean mPreloaded = false;

	/**
	 * Clearing the flag lets the next lookup of an uncached key trigger a preload again.
	 */
	@Override
    public void flush()
	{
		super.flush();
		mPreloaded = false;
	}

	// -------------------------------------------------------------------------
	// Preloading

	/**
	 * Enables or disables preloading. Whether preloading has already been
	 * triggered is reset only by flush().
	 */
	public final void setPreloadEnabled( boolean enable )
	{
		mPreloadEnabled = enable;
	}

    public final boolean isPreloadEnabled()
    {
        return mPreloadEnabled;
    }

	// -------------------------------------------------------------------------
	// Retrieval

	public Entity doRetrieveUnique( Object primaryKey )
	{
		checkPreload( primaryKey );
		return super.doRetrieveUnique( primaryKey );
	}

	public void doRetrieve( Entity e )
	{
		checkPreload( e.entityState().primaryKey() );
		super.doRetrieve( e );
	}

    public Entity typedReferenceTo( Object aPrimaryKey )
    {
        checkPreload( aPrimaryKey );
        return super.typedReferenceTo( aPrimaryKey );
    }

	// -------------------------------------------------------------------------
    // Helper

	// Called by the retrieve and reference methods. It triggers preloading once
	// if the given aPrimaryKey is not in the cache yet.
	protected void checkPreload( Object aPrimaryKey )
	{
		// Don't proceed when given no key, when preloading is disabled or has already been triggered.
		if( !mPreloadEnabled || mPreloaded || aPrimaryKey == null )
			return;
		mPreloaded = true; // Set the flag now, to ensure no recursive calls.
        // The flag is already set at this point. If the first key asked for is cached, no preload
        // happens until the next flush().
        if( objectCache.lookUp( aPrimaryKey ) == null )
        {
    		try {
    			if (logger.isDebugEnabled())
    				logger.debug("Preloading: " + getEntityClass());
                preload();
            }
            catch( Throwable e ) {
    			// Any failure is only logged, and the caller's lookup goes on through the normal
    			// retrieval.
    			handlePreloadError( e );
            }
        }
	}

	// -------------------------------------------------------------------------
    // Helper

    protected void preload() throws FWException
    {
		// Only Schluessel subclasses are bulk loaded. For other entity classes preloading does
		// nothing, but the flag stays set.
		Class<?> theClass = getEntityClass();
		if( Schluessel.class.isAssignableFrom( theClass ) ) {
			SchluesselProvider.getInstance().loadAlleSchluessel( theClass );
	    }
	}

	// -------------------------------------------------------------------------
    // Helper

	private Class<?> getEntityClass()
	{
		return entityAdaptor.mapping.targetClass();
	}

	private void handlePreloadError( Throwable e )
	{
		if (logger.isWarnEnabled())
			logger.warn("Error when preloading: " + getEntityClass(), e);
	}

}
