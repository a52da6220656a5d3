/*
 * Static gateway to the persistence layer of the current Context. It fetches entities singly, by
 * where clause, or by large IN lists split into chunks; it writes entities, manages object caches,
 * and connects or reconnects contexts. Database errors (DbcError) are mostly wrapped in
 * FWDBException, but the plain retrieve variants let them through. Two static predicates, shared
 * by all callers, decide which entity-factory caches unloadCache(Context) unloads, and whether
 * runTransaction wraps a transaction in a PersDBTransaction.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWDBAccess;
import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.fw.FWDBTransaction;
import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWEntitaetImpl;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.FWTransaction;
import de.priletia.uis.fw.FWTransactionAbortedException;
import de.priletia.uis.fw.dbconnect.ConnectionFailedError;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.DbcError;
import de.priletia.uis.fw.dbconnect.DbcException;
import de.priletia.uis.fw.dbconnect.DisconnectFailedError;
import de.priletia.uis.fw.dbconnect.Entity;
import de.priletia.uis.fw.dbconnect.EntityFactory;
import de.priletia.uis.fw.dbconnect.ReferentialIntegrityError;
import de.priletia.uis.fw.dbconnect.Scope;
import de.priletia.uis.xfw.schluessel.SchluesselVerwalter;
import de.priletia.uis.xfw.util.ThrowingRunnable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Hilfsklasse fuer den Zugriff auf das Persistenzsystem.
 */
public class Pers
{
    /**
     * Largest number of values placed in one IN list by retrieveAllIn; longer sets are split
     * across several queries.
     */
    public static final int MAX_SET_SIZE = 1000;
    /**
     * Token in a where clause that retrieveAllIn replaces with the parenthesised value list.
     */
    public static final String SET_PLACEHOLDER = "@SET@";

    /**
     * Null means unloadCache(Context) unloads every cache of the context.
     */
    private static Predicate<EntityFactory> mUnloadCacheCondition;
    /**
     * When set, runTransaction wraps non-DB transactions in a PersDBTransaction carrying this
     * predicate.
     */
    private static Predicate<EntityFactory> mCommitCacheCondition;


    private Pers()
    {
    } //c'tor


    public final static Connection connection()
    {
        // Context.current() is dereferenced without a check, so this throws NullPointerException
        // when there is no current context. hasConnection and checkConnection test for that case.
        return Context.current().connection;
    } //connection()

    public static boolean hasConnection()
    {
        Context context = Context.current();
        return context != null && context.connection != null;
    } //hasConnection()

    public static Connection checkConnection() throws FWDBException
    {
        Context context = Context.current();
        // A missing context and a context without a connection are reported with the same
        // FWDBException.
        Connection result = context == null? null: context.connection;
        if (result == null)
        {
            throw new FWDBException("Die Verbindung zur Datenbank ist nicht vorhanden.");
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <E extends FWEntitaet> E retrieveOrThrow(Class<E> entityClass, Object primaryKeyValue)
    throws FWDBException
    {
       try {
           return (E)FWRetrieve.unique(entityClass, primaryKeyValue);
       }
       catch (ReferentialIntegrityError e) {
           // A ReferentialIntegrityError for exactly this class and key means the row is absent,
           // so null is returned. The same error for any other class or key is wrapped, like other
           // DbcErrors.
           if (   e.targetClass    != null
               && e.targetClass .equals(entityClass)
               && e.primaryKey  != null
               && e.primaryKey  .equals(primaryKeyValue) )
           {
               return null;
           }
           else {
               throw new FWDBException(e);
           }
       }
       catch (DbcError e)
       {
          throw new FWDBException(e);
       }
    } //retrieveOrThrow()

    @SuppressWarnings("unchecked")
    public static <E extends FWEntitaet> E retrieve(Class<E> entityClass, Object primaryKeyValue)
    {
       try {
           return (E)FWRetrieve.unique(entityClass, primaryKeyValue);
       }
       catch (ReferentialIntegrityError e) {
           // Same not-found rule as retrieveOrThrow, except that other referential errors are
           // rethrown unchanged and DbcError is not wrapped.
           if (   e.targetClass    != null
               && e.targetClass .equals(entityClass)
               && e.primaryKey  != null
               && e.primaryKey  .equals(primaryKeyValue) )
           {
               return null;
           }
           else {
               throw e;
           }
       }
    } //retrieve()

    public static <E extends FWEntitaet> List<E> retrieveAllOrThrow(
                    Class<E> entityClass, String whereClause, Object[] params)
    throws FWDBException
    {
        try
        {
               return FWRetrieve.all(entityClass, whereClause, params);
        }
        catch (DbcError e)
        {
            throw new FWDBException(e);
        }
    } //retrieveAllOrThrow()

    /**
     Wie retrieveAllOrThrow, aber ohne Umwandlung von DbcError in FWDBException.
     */
    public static <E extends FWEntitaet> List<E> retrieveAll(Class<E> entityClass, String whereClause, Object[] params)
    {
           return FWRetrieve.all(entityClass, whereClause, params);
    } //retrieveAll()


    public static <E extends FWEntitaet> List<E> retrieveWhereAttributeIn(Class<E> entityClass, String attributeName, Object[] set)
    {
        // Builds "where <attributeName> in @SET@" with no extra parameters; attributeName is
        // inserted verbatim.
        return retrieveAllIn(entityClass, "where " + attributeName + " in " + SET_PLACEHOLDER, set, null);
    } //retrieveWhereAttributeIn()


    public static <E extends FWEntitaet> List<E> retrieveAllIn(Class<E> entityClass, String where, Object[] set, Object[] params)
    {
        List<E> retVal = new ArrayList<>(set.length);

        // Runs one query per chunk of MAX_SET_SIZE values and concatenates the results in order.
        // For example, 2500 values give queries over positions 0-999, 1000-1999 and 2000-2499. An
        // empty set runs no query and returns an empty list.
        for (int pos = 0; pos < set.length; pos += MAX_SET_SIZE)
        {
            StringBuilder setStr = new StringBuilder("(");
            appendValues(setStr, set, pos, MAX_SET_SIZE);
            setStr.append(')');
            // Values enter the SQL text by their string form, not as bind parameters. Every
            // occurrence of the placeholder is replaced, and params is reused unchanged for every
            // chunk.
            String filter = where.replace(SET_PLACEHOLDER, setStr);
            retVal.addAll(retrieveAll(entityClass, filter, params));
        }

        return retVal;
    } //retrieveAllIn()


    @SuppressWarnings("unchecked")
    public static <E extends Entity> E get(E entity)
    {
        return (E)FWRetrieve.get(entity);
    } //get()


    public static void runTransaction(FWTransaction trans) throws FWTransactionAbortedException
    {
        // A transaction that is already an FWDBTransaction, or any transaction while no commit
        // condition is set, runs as given.
        if (   !(trans instanceof FWDBTransaction)
            && mCommitCacheCondition != null )
        {
            FWDBAccess.runTransaction(new PersDBTransaction(trans, mCommitCacheCondition));
        }
        else {
            FWDBAccess.runTransaction(trans);
        }
    } //runTransaction()


    @SuppressWarnings("unchecked")
    public static <E extends FWEntitaet> E create(Class<E> entityClass)
    {
        Context ctx  = Context.current();

        // Uses the factory of the current context, which must exist. The entity is created with a
        // null key and then initialised by the context.
        EntityFactory ef = ctx.factoryFor(entityClass);
        Entity entity = ef.createEntity( null );
        ctx  .initialize( entity );
        return (E)entity;
    } //create()


    public static void update(FWEntitaet entity) throws FWDBException
    {
        try {
            // The cast requires the entity to be an FWEntitaetImpl. A DbcError from the context
            // becomes FWDBException, as in insert and delete.
            Context.current().doUpdate((FWEntitaetImpl)entity);
        }
        catch (DbcError ex) {
            throw new FWDBException(ex);
        }
    } //update()


    public static void insert(FWEntitaet entity) throws FWDBException
    {
        try {
            Context.current().doInsert((FWEntitaetImpl)entity);
        }
        catch (DbcError ex) {
            throw new FWDBException(ex);
        }
    } //insert()


    public static void delete(FWEntitaet entity) throws FWDBException
    {
        try {
            Context.current().doDelete((FWEntitaetImpl)entity);
        }
        catch (DbcError ex) {
            throw new FWDBException(ex);
        }
    } //delete()


    public static void appendValues(StringBuffer buf, Object[] arr, int start, int count)
    {
        // Clamps count to the elements left after start. For example, an array of 5 with start 3
        // and count 1000 gives count 2 and appends "arr[3],arr[4]".
        count = Math.min(arr.length-start, count);

        if (count == 0)
        {
            return;
        }

        buf.append(arr[start]);

        Object sep = ",";

        // end is start+count, so after arr[start] the loop appends the remaining count-1 elements,
        // each preceded by a comma.
        for (int pos = start+1, end = pos+count-1; pos < end; )
        {
            buf.append(sep);
            buf.append(arr[pos++]);
        }
    } //appendValues()


    public static void appendValues(StringBuilder buf, Object[] arr, int start, int count)
    {
        // Same algorithm as the StringBuffer variant; retrieveAllIn uses this one.
        count = Math.min(arr.length-start, count);

        if (count == 0)
        {
            return;
        }

        buf.append(arr[start]);

        Object sep = ",";

        for (int pos = start+1, end = pos+count-1; pos < end; )
        {
            buf.append(sep);
            buf.append(arr[pos++]);
        }
    } //appendValues()


    public static void appendValues(StringBuilder buf, List<?> arr, int start, int count)
    {
        // List version of the same algorithm, reading elements by index.
        count = Math.min(arr.size()-start, count);

        if (count == 0)
        {
            return;
        }

        buf.append(arr.get(start));

        Object sep = ",";

        for (int pos = start+1, end = pos+count-1; pos < end; )
        {
            buf.append(sep);
            buf.append(arr.get(pos++));
        }
    } //appendValues()


    public static String maxSize(String aString, int maxSize)
    {
        String retVal = aString;
        // null is returned as is. For example, ("abcdef", 3) gives "abc", and a string within
        // maxSize is returned unchanged.
        if (aString != null && aString.length() > maxSize)
        {
            retVal = aString.substring(0, maxSize);
        }
        return retVal;
    } //maxSize()


    /**
       Invalidiert ein Objekt im Cache.
    */
    public static void invalidate(Class<? extends FWEntitaet> entityClass, Object primaryKey)
    {
       Context context = Context.current();
       EntityFactory factory = (context == null)? null: context.factoryFor(entityClass);

       if (factory != null)
       {
           Entity entity = factory.getObjectCache().lookUp(primaryKey);
           // Only a cached entity in clean state is marked invalid. An uncached entity, any other
           // state, or a missing context or factory leaves everything unchanged.
           if (entity != null && entity.entityState().isClean())
           {
              entity.entityState().invalidate();
           }
       }
    } //invalidate()


    /**
     * Entlaedt die Caches des Default-Contexts, ausserhalb von Transaktionen.
     */
    public static void unloadCache()
    {
        Context ctx = Context.current();
        // With no current context, nothing is unloaded.
        if (ctx != null) {
            unloadCache(ctx);
        }
    }

    /**
     * Entlaedt die Caches in {@code ctx}, ausserhalb von Transaktionen,
     * entsprechend der ueber setUnloadCacheCondition festgelegten Bedingung.
     */
    public static void unloadCache(Context ctx)
    {
        FWDBAccess.runIfNotInTransaction(ctx, () -> doUnloadCache(ctx));
    } //unloadCache()

    /**
     * Entlaedt die Caches der Entities in {@code entityClass} im Default-Context, ausserhalb von Transaktionen.
     */
    @SafeVarargs
    public static void unloadCache(Class<? extends FWEntitaet>... entityClass)
    {
        Context ctx = Context.current();
        if (ctx != null) {
            FWDBAccess.runIfNotInTransaction(ctx, () -> doUnloadCache(ctx, entityClass));
        }
    } //unloadCache()


    private static void doUnloadCache(Context ctx)
    {
        // With no condition, every cache of the context is unloaded. Otherwise each entity factory
        // is tested, and only matching caches are unloaded.
        if (mUnloadCacheCondition == null) {
            ctx.unloadCaches();
        }
        else {
            ctx.forEachEntityFactory((ef) -> {
                if (mUnloadCacheCondition.test(ef)) {
                    ef.getObjectCache().unload();
                }
            });
        }
    } //doUnloadCache()


    @SafeVarargs
    private static void doUnloadCache(Context ctx, Class<? extends FWEntitaet>... entityClass)
    {
        for (Class<? extends FWEntitaet> cls : entityClass)
        {
            EntityFactory ef = ctx.factoryFor(cls);

            // Classes without a factory in ctx are skipped.
            if (ef != null)
            {
                ef.getObjectCache().unload();
            }
        }
    } //doUnloadCache()


    /**
     * Setzt die Bedingung fuer {@link #unloadCache(Context)}.
     *
     * @param condition Entscheidet, ob der Cache einer EntityFactory entladen wird, oder auch {@code null}
     *                  (dann werden alle Caches entladen).
     */
    public static void setUnloadCacheCondition(Predicate<EntityFactory> condition)
    {
        mUnloadCacheCondition = condition;
    } //setUnloadCacheCondition()


    /**
     * Setzt die Bedingung, unter der eine DB-Transaktion (zusätzlich zum Ziehen aus dem Cache) das Entladen des Caches durchführt.
     */
    public static void setCommitCacheCondition(Predicate<EntityFactory> condition)
    {
        mCommitCacheCondition = condition;
    } //setCommitCacheCondition()


    public static Context createContextAndConnect(Context sourceCtx) throws FWDBException
    {
        try {
            // The new context copies schema, connect string, user and password from sourceCtx. It
            // runs with autocommit off and shares the source context's keys through
            // SchluesselVerwalter.
            Context newCtx = new Context(sourceCtx.schema);
            newCtx .connect(sourceCtx.connectString, sourceCtx.user, sourceCtx.getPwd());
            newCtx .autocommitOff();
            SchluesselVerwalter.getInstance().shareKeys(newCtx, sourceCtx);
            return newCtx;
        }
        catch (DbcException | ConnectionFailedError exc) {
            throw new FWDBException(exc);
        }
    } //createContextAndConnect()


    public static void reconnect(Context ctx) throws FWDBException
    {
        // Remembered before disconnecting, so that a context that was the current default can be
        // made default again in the finally block.
        boolean reDefault  = Context.current() == ctx;
        Map<Class<?>, EntityFactory> factories = null;
        try {
            // The key entity factories are fetched before disconnecting so they can be shared
            // again after connecting. Errors here are ignored; if the fetch itself fails,
            // factories stays null and no keys are shared again.
            factories = SchluesselVerwalter.getKeyEntityFactories(ctx);
            ctx.disconnect();
        }
        catch (DisconnectFailedError | Exception ex)
        {
            // Fehler beim Trennen werden ignoriert
        }

        try {
            ctx.connect(ctx.connectString, ctx.user, ctx.getPwd());
            ctx.autocommitOff();
            if (factories != null) SchluesselVerwalter.getInstance().shareKeys(ctx, factories);
        }
        catch (DbcException | ConnectionFailedError exc) {
            throw new FWDBException(exc);
        }
        finally {
            // This runs even when connecting fails. ctx becomes default again only if it was
            // default before and no context is current now.
            if (reDefault  &&  Context.current() == null) {
                ctx.beDefault();
            }
        }
    } //reconnect()


    public static boolean checkReconnect(Context ctx) throws FWDBException
    {
        try {
            Connection con = ctx.connection;

            // isValid(0) checks without a timeout. A missing or invalid connection triggers
            // reconnect and returns true; a valid one returns false.
            if (con == null || !con.isValid(0)) {
                reconnect(ctx);
                return true;
            }
        }
        catch (SQLException exc) {
            throw new FWDBException(exc);
        }

        return false;
    } //checkReconnect()


    /**
       Fuehre Code im &uuml;bergebenen Context aus. Die Komfort-Methode stellt sicher, dass der
       Scope wieder verlassen wird.
       @throws E
    */
    public static <E extends Exception> void executeForContext(Context ctx, ThrowingRunnable<E> code)
    throws E
    {
       // The Scope is entered for ctx and left in finally, so it is also left when code throws.
       Scope scope = new Scope(ctx);
       try {
          code.execute();
       }
       finally {
          scope.leave();
       }
    } //executeForContext

} //class Pers
