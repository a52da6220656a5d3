/*
 * Wraps keys in display objects for selection lists. The factory's text function decides toString,
 * while equals and hashCode go by the wrapped key. Two displays of equal keys therefore match even
 * when their texts differ. Only the long-name factory exists, and it is shared as one instance.
 */
package de.priletia.uis.fw.dienste.schluessel;

import java.util.Objects;
import java.util.function.Function;

/**
 * Erzeugt Anzeigeobjekte fuer Schluessel (z.B. in Auswahllisten): Text nach der Fabrik, Gleichheit
 * nach dem Schluessel.
 */
public final class SchluesselDarstellungFactory {
    /**
     * Created once when the class loads and returned by every getLangnameFactory call.
     */
    private static final SchluesselDarstellungFactory LANGNAME = new SchluesselDarstellungFactory(Schluessel::getLangname);

    private final Function<Schluessel, String> mText;

    private SchluesselDarstellungFactory(Function<Schluessel, String> text) {
        mText = text;
    }

    public static SchluesselDarstellungFactory getLangnameFactory() {
        return LANGNAME;
    }

    public Darstellung create(Schluessel s) {
        // A null key gives a null display rather than a wrapper around null. The text is computed
        // once, here.
        return s == null ? null : new Darstellung(s, mText.apply(s));
    }

    /** Anzeigeobjekt eines Schluessels. */
    public static final class Darstellung {
        private final Schluessel mSchluessel;
        private final String mText;

        Darstellung(Schluessel s, String text) {
            mSchluessel = s;
            mText = text;
        }

        public Schluessel getSchluessel() {
            return mSchluessel;
        }

        @Override
        public boolean equals(Object o) {
            // For AbstractSchluessel keys this means the same class and the same id, so a reloaded
            // key still finds its display in a list.
            return o instanceof Darstellung d && Objects.equals(d.mSchluessel, mSchluessel);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(mSchluessel);
        }

        @Override
        public String toString() {
            return mText;
        }
    }
}
