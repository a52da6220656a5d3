package de.priletia.uis.fw.dbconnect;

/**
 * Ein Objekt, das eine {@link EntityFactory} nach ihrem {@link EntityMapping} aus einer Tabellenzeile
 * liest und in sie schreibt. Sein Zustand liegt in {@link State}.
 */
public interface Entity {

    State entityState();

    /** Laedt das Objekt, falls es nur eine Referenz (oder ungueltig) ist, und liefert es. */
    default Entity get() {
        State s = entityState();
        if (s.isAbsent() && s.factory != null) {
            s.factory.doRetrieve(this);
        }
        return this;
    }

    /**
     * Zustand: neu (transient), nur referenziert bzw. ungueltig (absent), geladen (clean) oder
     * geaendert (dirty); dazu Primaerschluessel, Fabrik und Pin-Zaehler fuer den Cache.
     */
    final class State {
        enum Status { TRANSIENT, ABSENT, CLEAN, DIRTY }

        EntityFactory factory;
        Object primaryKey;
        Status status = Status.TRANSIENT;
        private int pins;

        public Object primaryKey() {
            return primaryKey;
        }

        public boolean isTransient() {
            return status == Status.TRANSIENT;
        }

        public boolean isAbsent() {
            return status == Status.ABSENT;
        }

        public boolean isClean() {
            return status == Status.CLEAN;
        }

        public boolean isDirty() {
            return status == Status.DIRTY;
        }

        /** Markiert ein geladenes Objekt als geaendert. */
        public void touch() {
            if (status == Status.CLEAN) {
                status = Status.DIRTY;
            }
        }

        /** Erzwingt das Nachladen beim naechsten {@link Entity#get()}. */
        public void invalidate() {
            if (primaryKey != null) {
                status = Status.ABSENT;
            }
        }

        /** Ein gepinntes Objekt bleibt beim Leeren des Caches erhalten. */
        public synchronized void pin() {
            pins++;
        }

        public synchronized void unpin() {
            if (pins > 0) {
                pins--;
            }
        }

        public synchronized boolean isPinned() {
            return pins > 0;
        }
    }
}
