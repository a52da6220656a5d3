/*
 * Immutable value holding the info text for one side of a Zuordnung. Equality and hash go by the
 * text alone, and two null texts are equal.
 */
package de.priletia.uis.fw.dienste.objektzuordnung;

import java.io.Serializable;
import java.util.Objects;

/**
 * Zusatzinformation zu einer Seite einer {@link Zuordnung}.
 */
public final class ObjektInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mText;

    public ObjektInfo(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public boolean equals(Object o) {
        // The pattern match also rejects null and objects of any other type.
        return o instanceof ObjektInfo i && Objects.equals(i.mText, mText);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mText);
    }

    @Override
    public String toString() {
        return mText;
    }
}
