/*
 * Immutable, serializable identifier pairing an FWObjektArt with a long number. Two ids are equal
 * only when both parts match, and a null art equals only a null art. The text form is art/number,
 * e.g. 12/4711.
 */
package de.priletia.uis.fw;

import java.io.Serializable;
import java.util.Objects;

/**
 * Systemweite Kennung eines Fachobjekts: Objektart und Nummer.
 */
public final class FWUISID implements Serializable {
    private static final long serialVersionUID = 1L;

    private final FWObjektArt mArt;
    private final long mNr;

    public FWUISID(FWObjektArt art, long nr) {
        mArt = art;
        mNr = nr;
    }

    public FWObjektArt getObjektArt() {
        return mArt;
    }

    public long getNr() {
        return mNr;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FWUISID id && id.mNr == mNr && Objects.equals(id.mArt, mArt);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mArt, mNr);
    }

    @Override
    public String toString() {
        return mArt + "/" + mNr;
    }
}
