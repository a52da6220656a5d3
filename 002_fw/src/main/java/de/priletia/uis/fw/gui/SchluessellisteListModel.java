/*
 * Keeps one Swing list model per Schluesselliste subclass in a static map, creating the list by
 * reflection the first time get is called for that class. Each model reads its keys through
 * holeAlle on the first getSize or getElementAt and keeps that array. flush or flushAll drop the
 * array and notify listeners, so the next access reads the list again. get, flush and flushAll
 * lock on the class, while items locks on the model instance.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.Schluesselliste;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractListModel;

/**
 * Listenmodell der Schluessel einer Schluesselliste, je Listenklasse einmal; nach einem Leeren liest
 * es die Liste neu.
 */
public class SchluessellisteListModel extends AbstractListModel<Schluessel> {
    private static final long serialVersionUID = 1L;
    /**
     * Keyed by list class; nothing here removes entries, so a model stays reachable for as long as
     * this class is loaded.
     */
    private static final Map<Class<? extends Schluesselliste>, SchluessellisteListModel> sModels = new HashMap<>();

    private final transient Schluesselliste mListe;
    private Schluessel[] mItems;

    private SchluessellisteListModel(Schluesselliste liste) {
        mListe = liste;
    }

    /** Das Modell zur Listenklasse (mit oeffentlichem Standardkonstruktor). */
    public static synchronized SchluessellisteListModel get(Class<? extends Schluesselliste> listClass) {
        return sModels.computeIfAbsent(listClass, c -> {
            try {
                // Needs a public no-argument constructor. When reflection fails, computeIfAbsent
                // stores nothing and rethrows the IllegalArgumentException, so a later get for
                // that class tries again.
                return new SchluessellisteListModel(c.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException("Schlüsselliste " + c.getName() + " nicht erzeugbar", ex);
            }
        });
    }

    public static synchronized void flushAll() {
        sModels.values().forEach(SchluessellisteListModel::reload);
    }

    public static synchronized void flush(Class<? extends Schluesselliste> listClass) {
        SchluessellisteListModel m = sModels.get(listClass);
        if (m != null) {
            m.reload();
        }
    }

    private void reload() {
        int old = mItems == null ? 0 : mItems.length;
        mItems = null;
        // Reports the previously loaded range as changed: with 5 cached items it fires 0..4, and
        // with nothing loaded yet it fires 0..0. Listeners that then call getSize trigger a fresh
        // read.
        fireContentsChanged(this, 0, Math.max(0, old - 1));
    }

    private synchronized Schluessel[] items() {
        // Works on a local copy so the method returns the array it read or loaded, even if mItems
        // is set to null afterwards.
        Schluessel[] items = mItems;
        if (items == null) {
            items = mListe.holeAlle();
            mItems = items;
        }
        return items;
    }

    @Override
    public int getSize() {
        return items().length;
    }

    @Override
    public Schluessel getElementAt(int index) {
        return items()[index];
    }
}
