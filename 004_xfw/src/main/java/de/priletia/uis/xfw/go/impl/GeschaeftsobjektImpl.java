/*
 * Binds the business-object model to the Pers persistence calls: entity creation, lookup by id,
 * insert, update, delete and transaction runs all go through Pers, using the class from
 * getEntityClass. An optional single-slot cache holds the entity found by retrieveEntitaetImpl.
 * retrieveEntitaet reads and fills this cache, and saveImpl and deleteImpl empty it after their
 * own work so the next lookup goes back to the store. load reloads by the current id, or, when
 * there is none, resolves the entity first and loads by its id.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWTransaction;
import de.priletia.uis.fw.FWTransactionAbortedException;
import de.priletia.uis.xfw.UncheckedFWException;
import de.priletia.uis.xfw.go.Pers;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public abstract class GeschaeftsobjektImpl extends AbstractGOModell {

    static final long serialVersionUID = 5949264952444059474L;

    /**
     * Null means caching is switched off; useEntitaetCache decides which state applies.
     */
    private transient EntitaetCache mEntitaetCache = null;

    /**
     * With no id yet, the entity is found through retrieveEntitaet and its id is handed to
     * load(Object). If nothing is found, the call ends quietly without loading and without an
     * exception. With an id, reload is used instead.
     */
    public final void load() throws FWEntitaetNichtGefundenException, FWException {
        Object id = getID();
        if (id == null) {
            FWEntitaet entity = retrieveEntitaet();
            if (entity != null) {
                load((Object) entity.getID());
            }
        }
        else {
            reload();
        }
    }

    /**
     * A filled cache is returned even when the stored entity is null, because put marks the slot
     * filled for any value. So a lookup that found nothing is not repeated until the cache is
     * flushed.
     */
    protected final FWEntitaet retrieveEntitaet() throws FWException {
        if (mEntitaetCache != null && mEntitaetCache.isFilled()) {
            return mEntitaetCache.get();
        }
        FWEntitaet entitaet = retrieveEntitaetImpl();
        if (mEntitaetCache != null) {
            mEntitaetCache.put(entitaet);
        }
        return entitaet;
    }
    
    /**
     * Turning the cache on always starts from an empty slot and discards any earlier cached
     * entity; turning it off drops the cache completely.
     */
    public void useEntitaetCache(boolean use) {
        if (use) {
            mEntitaetCache = new EntitaetCache();
        }
        else {
            mEntitaetCache = null;
        }
    }

    public boolean getUseEntitaetCache() {
        return mEntitaetCache != null;
    }

    public void flushEntitaetCache() {
        if (mEntitaetCache != null) {
            mEntitaetCache.flush();
        }
    }

    /**
     * The cache is emptied only after the superclass delete returns; if that call throws, the
     * cached entity stays in place.
     */
    @Override
    protected void deleteImpl() throws FWException {
        super.deleteImpl();
        flushEntitaetCache();
    }

    /**
     * As with delete, the cache is flushed only after a successful save, so the next
     * retrieveEntitaet reads the stored state again.
     */
    @Override
    protected void saveImpl(Object id) throws FWEntitaetNichtGefundenException, FWException {
        super.saveImpl(id);
        flushEntitaetCache();
    }

    /**
     * The anonymous subclass keeps the id and entity class of the base exception but replaces its
     * message with a fixed German text.
     */
    @Override
    protected void throwEntitaetNichtGefunden(Object id) throws FWEntitaetNichtGefundenException {
        throw new FWEntitaetNichtGefundenException(id, getEntityClass()) {
            private static final long serialVersionUID = -5386103548027924990L;
            @Override
            public String getMessage() {
                return "Objekt nicht in der Datenbank gefunden.";
            }
        };
    }

    /**
     * Subclasses that call load() without an id, or that call retrieveEntitaet, must override this
     * method, because the default throws.
     */
    protected FWEntitaet retrieveEntitaetImpl() throws FWException {
        throw new UnsupportedOperationException("retrieveEntitaetImpl");
    }

    /**
     * Returns null when the subclass names no entity class, so no entity is created.
     */
    @Override
    protected FWEntitaet createEntitaet() {
            Class<? extends FWEntitaet> entityClass = getEntityClass();
            if (entityClass == null) {
                return null;
            }
            else {
                return Pers.create(entityClass);
            }
    }

    @Override
    protected FWEntitaet getEntitaetForID(Object id) throws FWException {
        // When no entity class is given, throwRetrieveUnsupported is called before the Pers
        // lookup.
        Class<? extends FWEntitaet> entityClass = getEntityClass();
        if (entityClass == null) {
            throwRetrieveUnsupported();
        }
        return Pers.retrieveOrThrow(entityClass, id);
    }

    @Override
    protected void updateEntitaet(FWEntitaet entity) throws FWException {
        Pers.update(entity);
    }

    @Override
    protected void insertEntitaet(FWEntitaet entity) throws FWException {
        Pers.insert(entity);
    }

    @Override
    protected void deleteEntitaet(FWEntitaet entity) throws FWException {
        Pers.delete(entity);
    }

    /**
     * An aborted transaction is passed to handleException, which rethrows the underlying cause
     * where it can.
     */
    @Override
    protected void runTransaction(FWTransaction t) throws FWException {
        try {
            Pers.runTransaction(t);
        }
        catch (FWTransactionAbortedException ex) {
            handleException(ex);
        }
    }

    /**
     * Unwraps an aborted transaction. It takes the original throwable and strips one
     * UncheckedFWException wrapper. If what remains is an FWException, that is thrown in place of
     * ex; otherwise ex itself is thrown. Example: an UncheckedFWException wrapping an FWException
     * surfaces as that FWException, while a plain RuntimeException original surfaces as ex.
     */
    protected void handleException(FWTransactionAbortedException ex) throws FWException {
        Throwable t = ex.getOriginal();
        if (t instanceof UncheckedFWException) {
            t = t.getCause();
        }
        if (t instanceof FWException) {
            throw (FWException) t;
        }
        throw ex;
    }

    @Override
    protected abstract Class<? extends FWEntitaet> getEntityClass();

    /**
     * Single-slot cache in which mFilled tells "nothing cached" apart from "null cached". flush
     * only clears the flag and keeps the old reference, so get must only be used while isFilled is
     * true.
     */
    private static class EntitaetCache {

        private boolean mFilled;
        private FWEntitaet mEntity;

        public FWEntitaet get() {
            return mEntity;
        }

        public boolean isFilled() {
            return mFilled;
        }

        public void flush() {
            mFilled = false;
        }

        public void put(FWEntitaet entity) {
            mEntity = entity;
            mFilled = true;
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
    }
}
