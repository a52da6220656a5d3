package de.priletia.uis.fw.dienste.schluessel;

/**
 * Eintrag einer Schluesselliste (Schluesseltabelle).
 */
public interface Schluessel {
    Object getID();

    /** Die ID fuer den Austausch mit anderen Systemen. */
    Object getExternalID();

    String getKurzname();

    String getLangname();
}
