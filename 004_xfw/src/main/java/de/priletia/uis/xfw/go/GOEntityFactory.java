/*
 * Entity factory that builds its queries without caching and, once the base initialisation is
 * done, passes the primary key to every PersEntitaet through afterInit. A cached entity may be
 * replaced only while it is absent or clean.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.Entity;
import de.priletia.uis.fw.dbconnect.EntityFactory;
import de.priletia.uis.fw.dbconnect.EntityMapping;
import de.priletia.uis.fw.dbconnect.QueryFactory;

/**
 * {@code EntityFactory} für {@link Pers} und die Geschaeftsobjekt-Klassen.
 *
 */
public class GOEntityFactory extends EntityFactory
{
    @Override
    public void init( Context dbc, EntityMapping em )
    {
        // This is assigned before super.init runs, so the query factory is already set when the
        // base initialisation starts.
        queryFactory = QueryFactory.withoutCaching();
        super.init( dbc, em );
    }

    @Override
    public void initialize( Entity entity, Object primaryKey )
    {
        super.initialize( entity, primaryKey );

        if( entity instanceof PersEntitaet )
            ((PersEntitaet)entity).afterInit( primaryKey );
    } //initialize()

    protected boolean wantUpdateCachedEntity( Entity entity )
    {
        return entity.entityState().isAbsent()
               || entity.entityState().isClean();
    }

} //class GOEntityFactory
