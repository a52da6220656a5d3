package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.Entity;

/**
 * Basis der abgebildeten Entities: haelt den {@link Entity.State}; die Setter der Unterklassen melden
 * Aenderungen mit {@link #hasChanged()}.
 */
public abstract class FWEntitaetImpl implements FWEntitaet, Entity {
    private transient Entity.State mState;

    @Override
    public synchronized Entity.State entityState() {
        if (mState == null) {
            mState = new Entity.State();
        }
        return mState;
    }

    @Override
    public Object getID() {
        return entityState().primaryKey();
    }

    /** Markiert das Objekt als geaendert. */
    public void hasChanged() {
        entityState().touch();
    }

    public boolean isTransient() {
        return entityState().isTransient();
    }
}
