package de.priletia.uis.xfw.gui.aktivitaet;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * Kennt die laufenden Aktivitaeten. Fenster, die waehrend einer (modal angezeigten) Aktivitaet
 * geoeffnet werden, bleiben von deren Modalitaet ausgenommen.
 */
public class AktivitaetenVerwalter {

    private static final AktivitaetenVerwalter INSTANCE = new AktivitaetenVerwalter();

    private final List<Aktivitaet> mAktivitaeten = new ArrayList<>();

    public static AktivitaetenVerwalter getInstance() {
        return INSTANCE;
    }

    /** Die laufenden Aktivitaeten (Kopie). */
    public synchronized List<Aktivitaet> getAll() {
        return new ArrayList<>(mAktivitaeten);
    }

    public void abort(Aktivitaet akt) {
        akt.abort();
    }

    synchronized void add(Aktivitaet akt) {
        mAktivitaeten.add(akt);
    }

    synchronized void remove(Aktivitaet akt) {
        mAktivitaeten.remove(akt);
    }

    /** Nimmt das Fenster von der Modalitaet aus, wenn gerade eine Aktivitaet laeuft. */
    public void checkSetModalExclusionType(Window w) {
        if (!getAll().isEmpty()
                && Toolkit.getDefaultToolkit().isModalExclusionTypeSupported(Dialog.ModalExclusionType.APPLICATION_EXCLUDE)) {
            w.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        }
    }

    public void resetModalExclusionType(Window w) {
        w.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
    }
}
