/*
 * Immutable, serializable wrapper around an object-type number; equality and hash code depend only
 * on that number, so equal numbers give equal keys and equal FWUISID parts.
 */
package de.priletia.uis.fw;

import java.io.Serializable;

/**
 * Nummer einer Objektart, Teil einer {@link FWUISID}.
 */
public final class FWObjektArt implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int mNr;

    public FWObjektArt(int nr) {
        mNr = nr;
    }

    public int getNr() {
        return mNr;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FWObjektArt a && a.mNr == mNr;
    }

    @Override
    public int hashCode() {
        return mNr;
    }

    @Override
    public String toString() {
        return String.valueOf(mNr);
    }
}
