package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWEntitaetImpl;
import de.priletia.uis.fw.FWRetrieve;

import java.util.Objects;

/**
 * Schluessel als Entity einer Schluesseltabelle; Felder {@code mId}, {@code mKurzname},
 * {@code mLangname}. Gleich sind Schluessel derselben Klasse mit derselben ID.
 */
public abstract class AbstractSchluessel extends FWEntitaetImpl implements Schluessel {
    public Long mId;
    public String mKurzname;
    public String mLangname;

    /** Der Schluessel der Klasse zur ID aus dem aktuellen Datenbank-Kontext. */
    public static Schluessel fuerId(Class<? extends Schluessel> keyClass, Object id) {
        return (Schluessel) FWRetrieve.unique(keyClass, id);
    }

    @Override
    public Long getID() {
        return mId;
    }

    @Override
    public Object getExternalID() {
        return mId;
    }

    @Override
    public String getKurzname() {
        return mKurzname;
    }

    @Override
    public String getLangname() {
        return mLangname;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(((AbstractSchluessel) o).mId, mId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), mId);
    }

    @Override
    public String toString() {
        return mLangname;
    }
}
