package de.priletia.uis.xfw.gui.aktivitaet;

/**
 * Eine laengere Taetigkeit: meldet Status und Fortschritt an ihren Monitor und kann abgebrochen
 * werden (der Rumpf fragt {@link #wasAborted()} ab).
 */
public abstract class Aktivitaet {

    private final String mName;

    private volatile DefaultAktivitaetMonitor mMonitor = new DefaultAktivitaetMonitor();

    private volatile boolean mAborted;

    protected Aktivitaet(String name) {
        mName = name;
    }

    /** Eine Aktivitaet ohne Anzeige, fuer Aufrufe ohne eigene Aktivitaet. */
    public static Aktivitaet dummy() {
        return new DefaultAktivitaet();
    }

    public void setMonitor(DefaultAktivitaetMonitor monitor) {
        mMonitor = monitor;
    }

    public void setMainStatus(String text) {
        mMonitor.setMainStatus(text);
    }

    public void setStatus(String text) {
        mMonitor.setStatus(text);
    }

    public void setNumberOfSteps(int number) {
        mMonitor.setNumberOfSteps(number);
    }

    public void step() {
        mMonitor.step();
    }

    public void setProgressUnknown() {
        mMonitor.setProgressUnknown();
    }

    /** Fordert den Abbruch an. */
    public void abort() {
        mAborted = true;
    }

    public boolean wasAborted() {
        return mAborted;
    }

    @Override
    public String toString() {
        return mName;
    }
}
