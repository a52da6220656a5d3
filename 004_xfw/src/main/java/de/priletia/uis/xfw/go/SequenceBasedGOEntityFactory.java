/*
 * Entity factory that, when initialize gets no primary key, first gives the entity a fresh id from
 * a sequence keyed by its mapped table name and then runs the inherited initialization.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWAustauschObjektImpl;
import de.priletia.uis.fw.FWSequenzNummerGenerator;
import de.priletia.uis.fw.dbconnect.Entity;

public class SequenceBasedGOEntityFactory
	extends GOEntityFactory
{
	public SequenceBasedGOEntityFactory()
	{
	}
	
	/**
	 * Bei null-Key wird eine neue Id berechnet und gesetzt.
	 */
	@Override
	public void initialize( final Entity anEntity, final Object aPrimaryKey )
	{
		// Done before super.initialize so the id is already on the entity there.
		if ( aPrimaryKey == null )
			setId( anEntity );
		
		super.initialize( anEntity, aPrimaryKey );
	}
	
	protected void setId( final Entity anEntity )
	{
		// Other entity types get no id.
		if ( anEntity instanceof PersAustauschObjekt )
			( (PersAustauschObjekt)anEntity ).setId( nextNumber() );
		else if ( anEntity instanceof FWAustauschObjektImpl )
				( (FWAustauschObjektImpl)anEntity ).setId( nextNumber() );		
	}
	
	protected long nextNumber()
	{
		return FWSequenzNummerGenerator.naechsteNummerFuer(
				entityAdaptor.mapping.tableName(),
				context );
	}
}
