/*
 * Static factory for comparators over Schluessel; the private constructor prevents instances.
 */
package de.priletia.uis.fw.dienste.schluessel;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Sortierungen fuer Schluessel.
 */
public final class SchluesselComparator {
    private SchluesselComparator() {
    }

    /** Nach Langname (deutsche Sortierung), fehlende zuerst. */
    public static Comparator<Schluessel> byLangname() {
        // Each call creates its own German collator. nullsFirst sorts keys without a long name
        // ahead of all others.
        Collator collator = Collator.getInstance(Locale.GERMAN);
        return Comparator.comparing(Schluessel::getLangname, Comparator.nullsFirst(collator::compare));
    }
}
