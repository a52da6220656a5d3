/*
 * Applies key-cache operations to the key entity factories of a Context: switching preloading on
 * or off, flushing caches together with the provider and the list models, and sharing object
 * caches between contexts. forEachKeyEntityFactory finds these factories by walking the schema's
 * non-abstract mappings and holds the singleton's lock while it does so. The overloads without a
 * context use Context.current() and do nothing when it is null.
 */
package de.priletia.uis.xfw.schluessel;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.EntityFactory;
import de.priletia.uis.fw.dbconnect.EntityMapping;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.SchluesselProvider;
import de.priletia.uis.fw.dienste.schluessel.Schluesselliste;
import de.priletia.uis.fw.dienste.schluessel.modell.SchluesselEntityFactory;
import de.priletia.uis.fw.gui.SchluessellisteListModel;
import de.priletia.uis.xfw.Environment;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class SchluesselVerwalter {
    
        
	/**
	 * Created through Environment when the class loads; forEachKeyEntityFactory also locks on this
	 * instance.
	 */
	private static final SchluesselVerwalter mInstance = Environment.getInstance().instantiate( SchluesselVerwalter.class );
	
	public static SchluesselVerwalter getInstance() {
		return mInstance;
	}
	
	public void enablePreload( boolean enable ) {
		Context context = Context.current();
		if (context == null) return;	
		enablePreload(context, enable);
	}
	
	/**
	 * Only PreloadSchluesselEntityFactory instances are changed; whether preloading has already
	 * run is left alone.
	 */
	public void enablePreload( Context context, boolean enable ) {		
		forEachKeyEntityFactory(context, (factory) -> {
			if (factory instanceof PreloadSchluesselEntityFactory preFac) {
				preFac.setPreloadEnabled( enable );
			}
		});
	}
	   
	/**
	 * Finds factories through forEachEntityFactory rather than the schema walk and without the
	 * lock, then clears the global provider and list-model caches.
	 */
	public void flushKeys() {
		Context context = Context.current();
		if (context == null) return;
		
		context.forEachEntityFactory((factory) -> {
			if (factory instanceof SchluesselEntityFactory keyFac) {
				keyFac.flush();
			}
		});
		SchluesselProvider.getInstance().flushAll();
		SchluessellisteListModel.flushAll();
	}
	    
    /**
     * Flushes a single key class; a null keyListClass leaves the list models untouched.
     */
    public void flushKeys(Class<? extends Schluessel> keyClass, Class<? extends Schluesselliste> keyListClass) {
    	Context context = Context.current();
    	if (context == null) return;
    	EntityFactory factory = context.factoryFor(keyClass);    	
    	if (factory instanceof SchluesselEntityFactory keyFac) {
			keyFac.flush();
		}
    	SchluesselProvider.getInstance().flush(keyClass);
    	if (keyListClass != null) {
    		SchluessellisteListModel.flush(keyListClass);
    	}    	
    }
    
	public final void shareKeys( Context context, Context peer )
	{
		shareKeys(context, getKeyEntityFactories(peer));	
	}
	
	/**
	 * Matches factories by entity class; a factory with no entry in the map keeps its own cache,
	 * and an empty map returns at once.
	 */
	public void shareKeys( Context context, Map<Class<?>, EntityFactory> factories )
	{
		if (factories.isEmpty()) return;
		forEachKeyEntityFactory(context, (factory) -> {
			EntityFactory peer = factories.get(getEntityClass(factory));
			if (factory instanceof SchluesselEntityFactory keyFac) {
				if (peer instanceof SchluesselEntityFactory peerFac) {
					keyFac.shareObjectCacheWith(peerFac);
				}
			}			
		});	
	}
	
	private static void forEachKeyEntityFactory(Context context, Consumer<EntityFactory> action) {
		synchronized(mInstance) {
			Enumeration<EntityMapping> entities = context.schema.entities().elements();
			while (entities.hasMoreElements()) {    			
				EntityMapping mapping = entities.nextElement();
				// factoryFor is called only for non-abstract mappings whose declared factory class
				// is a SchluesselEntityFactory.
				if (mapping.getAbstract()) continue;
				Class<?> factoryClass = mapping.getFactoryClass();
				if (factoryClass != null && SchluesselEntityFactory.class.isAssignableFrom(factoryClass)) {
					EntityFactory factory = context.factoryFor(mapping.targetClass());
					if (factory instanceof SchluesselEntityFactory fac) {
						action.accept(fac);
					}
				} 				
			}
		}
	}
	
	/**
	 * Builds a new map from entity target class to factory on each call; it is used as the peer
	 * input to shareKeys.
	 */
	public static Map<Class<?>, EntityFactory> getKeyEntityFactories(Context context) {
		Map<Class<?>, EntityFactory> factories = new HashMap<Class<?>, EntityFactory>();
		forEachKeyEntityFactory(context, (factory) -> { 
			factories.put(getEntityClass(factory), factory);
		});
		return factories;
	}
	
	private static Class<?> getEntityClass(EntityFactory factory) {
		return factory.entityAdaptor.mapping.targetClass();		
	}
		
}
