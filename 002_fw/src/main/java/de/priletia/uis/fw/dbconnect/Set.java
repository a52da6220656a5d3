/*
 * A lazily loaded collection of the detail entities whose foreign key column holds the master's
 * key. The first call to iterator, size or add runs one query through the detail class's factory
 * in the stored context, and every later call works on that same in-memory list.
 */
package de.priletia.uis.fw.dbconnect;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * 1:n-Beziehung: die Entities der Detailklasse, deren Fremdschluesselspalte auf den Schluessel des
 * Masters zeigt; beim ersten Zugriff geladen. add/remove aendern nur die Menge, nicht die Datenbank.
 */
public class Set extends AbstractCollection<Entity> {
    private final Context mContext;
    private final Class<?> mDetailClass;
    private final String mForeignKey;
    private final Object mMasterKey;
    private List<Entity> mElements;

    Set(Context context, Class<?> detailClass, String foreignKey, Object masterKey) {
        mContext = context;
        mDetailClass = detailClass;
        mForeignKey = foreignKey;
        mMasterKey = masterKey;
    }

    /**
     * Compares with Objects.equals, so a set built for a null master key matches a null argument.
     */
    boolean isFor(Object masterKey) {
        return Objects.equals(mMasterKey, masterKey);
    }

    /**
     * Synchronized so that concurrent first accesses load only once. The query is "where
     * <foreignKey> = ?" with the master key as its only parameter, and the result is copied into a
     * new ArrayList that later add calls modify.
     */
    private synchronized List<Entity> elements() {
        if (mElements == null) {
            mElements = new ArrayList<>(mContext.factoryFor(mDetailClass)
                    .doRetrieveAll("where " + mForeignKey + " = ?", new Object[] { mMasterKey }));
        }
        return mElements;
    }

    @Override
    public Iterator<Entity> iterator() {
        return elements().iterator();
    }

    @Override
    public int size() {
        return elements().size();
    }

    @Override
    public boolean add(Entity e) {
        return elements().add(e);
    }
}
