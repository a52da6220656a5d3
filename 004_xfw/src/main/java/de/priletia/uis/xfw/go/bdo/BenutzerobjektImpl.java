package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.sql.SqlUtil;
import de.priletia.uis.xfw.go.VerwaltungsinfoModell;
import de.priletia.uis.xfw.go.Zeitraum;
import de.priletia.uis.xfw.go.ZeitraumException;
import de.priletia.uis.xfw.go.impl.GeschaeftsobjektImpl;
import de.priletia.uis.xfw.util.WeakList;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.swing.event.EventListenerList;

/**
 * Implementation der Superklasse fuer alle Objekte, die
 * in den Ordnerbaeumen abgespeichert werden koennen.
 */
public abstract class BenutzerobjektImpl extends GeschaeftsobjektImpl implements Benutzerobjekt {

    static final long serialVersionUID = 3128843494453663109L;

    // Konstanten fuer feste Constraints
    private static final int SIZE_CONSTRAINT_BESCHREIBUNG = 2000;

    private String iName;
    private String iBeschreibung;
    private Zeitraum iGueltigkeit;

    /** Liefert die ID dieses Objekts */
    public final Long getID() {
        // IDs are always Long, matching getIDClass.
        return (Long) super.getID();
    }

	/**
     * Liefert die Klasse des ID-Objekt, also die Art des CPK
     */
    protected final Class<?> getIDClass(){
        return Long.class;
    }

    /** Verwaltungsinformationen */
    public final VerwaltungsinfoModell getVerwaltungsinfo() {
        return mVerwaltungsinfo;
    }

	/**
     * Setzt flag, dass sich diese Klasse veraendert hat
     */
    public void setGeaendert() {
        setGeaendert(true);
    }

	/**
     * Diese Methode teilt mit, dass sich dieses Objekt auf die eine oder andere Weise veraendert haben koennte.
     * @param geaendert
     */
    public void setGeaendert(boolean geaendert) {
        mChanges = geaendert;
        // Only setting the flag to true notifies listeners. Clearing it is silent.
        if (mChanges) {
            fireBoChanged();
        }
    }

    public BenutzerobjektImpl() {
        super();
        // Verwaltungsinfo is created at construction so that getBenutzer and getDienststelle can
        // delegate without a null check.
        initVerwaltungsinfo();
    }

	/**
     * Setzt den Namen dieses Objekts.
     */
    public void setName(String name) {
        // An unchanged value returns early, so no change flag is set and no event fires.
        if (Objects.equals(iName, name)) {
            return;
        }
        iName = name;
        setGeaendert();
    }

	/**
     * Liefert den Namen dieses Objekts
     */
    public String getName() {
        return iName;
    }

	/**
     * Liefert die maximale Laenge des Namens dieses Objekts
     */
    public abstract int getNameSizeConstraint();

    public final String getArtAndName() {
        String art = getObjektArt();
        String name = getName();
        // A null name gives the art followed by empty quotes, e.g. Art "".
        if (name == null) name = "";
        return art + " \"" + name + "\""; 
    }

    public final String getIdentificationName() {
        return getArtAndName();
    }

    public boolean isTemporary() {
        return mTemporary;
    }

    public void setTemporary() {
        mTemporary = true;
    }

    /**
     * With user "x", this gives "Name [x]", or "[x]" if the name is null. With a null or empty
     * user, it gives the name alone, which may be null.
     */
    public String toString() {
        String user = getBenutzer();
        String name = getName();
        if (user != null) {
            if (user.length() == 0) {
                return name;
            }
            user = "[" + user + "]";
            if (name == null) {
                return user;
            }
            return name + " " + user; 
        } else {
            return name;
        }
    }

	/**
     * Setzt die Beschreibung dieses Objekts
     */
    public void setBeschreibung(String beschreibung) {
        if (areEqualOrEmpty(iBeschreibung, beschreibung)) {
            return;
        }
        iBeschreibung = beschreibung;
        setGeaendert();
    }

	/**
     * Liefert die Beschreibung dieses Objekts
     */
    public String getBeschreibung() {
        return iBeschreibung;
    }

	/**
     * Liefert die maximale Laenge der Beschreibung dieses Objekts
     */
    public int getBeschreibungSizeConstraint() {
        return SIZE_CONSTRAINT_BESCHREIBUNG;
    }

	/**
     * Setzt den Gueltigkeitszeitraum dieses Objekts
     */
    public void setGueltigkeit(Zeitraum t) {
        if (Objects.equals(iGueltigkeit, t)) {
            return;
        }
        iGueltigkeit = t;
        setGeaendert();
    }

	/**
     * Liefert den Gueltigkeitszeitraum dieses Objekts
     */
    public Zeitraum getGueltigkeit() {
        return iGueltigkeit;
    }

    /** Delegations-Methode an Verwaltungsinformationen */
    public final String getBenutzer() {
        return getVerwaltungsinfo().getBenutzer();
    }

    /** Delegations-Methode an Verwaltungsinformationen */
    public final Dienststelle getDienststelle() {
        return getVerwaltungsinfo().getDienststelle();
    }

	/**
     * Liefert alle referenzierten Benutzerobjekte, z.B. Importe.
     * Die Standard-Implementation liefert eine leere Liste.
     */
    public List<Benutzerobjekt> getReferencedBDOs() {
    	// A new list is returned on each call, so callers may modify it.
    	List<Benutzerobjekt> result = new ArrayList<Benutzerobjekt>();
        return result;
    }

    protected void saveToEntitaet(FWEntitaet e, boolean isNew) throws FWException {
        PersBenutzerobjekt entity = (PersBenutzerobjekt) e;

        // Creation date, user and Dienststelle are written only for a transient entity. Existing
        // rows get only a fresh change date.
        if (entity.entityState().isTransient()) {
            entity.setAnlagedatum(mVerwaltungsinfo.getAnlagedatum());
            entity.setAenderungsdatum(mVerwaltungsinfo.getAenderungsdatum());
            entity.setBenutzer(mVerwaltungsinfo.getBenutzer());
            entity.setDienststelle(mVerwaltungsinfo.getDienststelle());
        } else {
            mVerwaltungsinfo.touch();
            entity.setAenderungsdatum(mVerwaltungsinfo.getAenderungsdatum());
            // The flag is set directly, so no event fires here. save() fires one after super.save
            // returns.
            mChanges = true;
        }
        entity.setName(getName());
        entity.setBeschreibung(getBeschreibung());
        if (getGueltigkeit() != null) {
            // Only the end date of the validity period is stored. loadFromEntitaet rebuilds the
            // start from the creation date.
            entity.setGueltigkeitsdatum(getGueltigkeit().getBis());
        } else {
            entity.setGueltigkeitsdatum(null);
        }
    }

    protected void loadFromEntitaet(FWEntitaet e) throws FWException {
        PersBenutzerobjekt entity = (PersBenutzerobjekt) e;

        mVerwaltungsinfo.setFrom(entity);
        iName =  entity.getName();
        iBeschreibung = entity.getBeschreibung();
        if (entity.getGueltigkeitsdatum() != null) {
            try {
                // The validity period runs from the creation date to the stored end date. If the
                // Zeitraum is rejected, iGueltigkeit keeps its previous value.
                iGueltigkeit = new Zeitraum(entity.getAnlagedatum(),
                                            entity.getGueltigkeitsdatum());
            } catch (ZeitraumException ex) {
                // nicht moeglich
            }
        } else {
            iGueltigkeit = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Persistenz

    public final void save(Object id) throws FWException {
        // The permission check comes first, so a refused save writes nothing and fires no event.
        BenutzerobjektVerwalter.getInstance().checkSavePermission(this);
        super.save(id);
        fireBoChanged();
    }

    /**
     * Dieses Objekt loeschen.
     */
    public final void delete() throws FWException {
        BenutzerobjektVerwalter.getInstance().checkDeletePermission(this);
        // Deletion is refused while any other object depends on this one. The message lists each
        // dependant on its own line as "Art: toString()".
        List<Benutzerobjekt> dependencies = BenutzerobjektVerwalter.getInstance().findDependencies(this);
        if (!dependencies.isEmpty()) {
            // The buffer is sized at about 40 characters per dependant, e.g. 3 dependants give
            // 120.
            StringBuffer sb = new StringBuffer(40 * dependencies.size());
			for (Iterator<Benutzerobjekt> i = dependencies.iterator(); i.hasNext(); ) {
				Benutzerobjekt bdo = (i.next());
				sb.append('\n');
                sb.append(bdo.getObjektArt());
                sb.append(": ");
                sb.append(bdo.toString());
            }
            throw new FWException("Dieses Objekt wird noch verwendet in" + sb.toString());
        }
        // entferne uebriggebliebene Referenzen aus den Ordnern
        BenutzerobjektVerwalter.getInstance().removeOrdnerReferences(this);
        // Folder references are removed before the object itself is deleted.
        super.delete();
    }

    public void confirm(boolean positiv) {
        super.confirm(positiv);
        // Only a positive confirmation of an object that is already persistent registers it with
        // the Verwalter.
        if (positiv && isPersistent()) {
            BenutzerobjektVerwalter.getInstance().addBenutzerobjekt(this);
        }
    }

	/**
     * Laedt dieses Objekt und benachrichtigt anschliessend die Listener.
     */
    public final void load(Object id) throws FWEntitaetNichtGefundenException, FWException {
        super.load(id);
        fireBoChanged();
    }

    public void actualizeFull() throws FWEntitaetNichtGefundenException, FWException {
        actualize();
    }
    
    public final synchronized void addClient(Object client) {
        if (mClientList == null) {
            mClientList = new WeakList<Object>();
        }
        // Registering the same client twice has no effect.
        mClientList.addIfNotContained(client);
    }

    public final synchronized void removeClient(Object client) {
        if (mClientList == null) {
            return;
        }
        mClientList.remove(client);
        // When the last client leaves, the list is dropped and the contents are freed. Freeing
        // still happens only if checkFlushContents allows it.
        if (mClientList.isEmpty()) {
            mClientList = null;
            flushContents();
        }
    }

    public final synchronized void flushContents() {
        if (checkFlushContents()) {
            doFlushContents();
        }
    }

    /**
     * Standard-Implementation.<br>
     * Inhalte kann man wegwerfen, wenn das Objekt persistent
     * und nicht veraendert ist.
     * @return <code>true</code> wenn weggeworfen werden kann
     */
    protected boolean checkFlushContents() {
        // A missing or empty client list both count as having no clients. Changed or not yet
        // persistent contents are never freed.
        return (mClientList == null || mClientList.isEmpty())
                && isPersistent()
                && !hasChanged();
    }

    /**
     * Diese Methode gibt den Inhalt frei. Ueberschreiben der abgeleiteten
     * Klassen ist sinnvoll, um z.B. Listen zu loeschen.
     */
    protected void doFlushContents() {
        // nothing by default
    }

    protected final void notifyContentsLoaded() {
        BenutzerobjektVerwalter.getInstance().notifyContentsLoaded(this);
    }

    protected final void notifyContentsFlushed() {
        BenutzerobjektVerwalter.getInstance().notifyContentsFlushed(this);
    }

    /**
     * Verwaltungsinformation ist schon kopiert. <br>
     * Standard-Implementation kopiert Name, Beschreibung und Gueltigkeit. <br>
     * Ueberschreibende Methoden muss moegliche Referenzen auf Objekte
     * in diesem Baum behandeln.
     */
    protected void kopierenIn(Benutzerobjekt kopie) {
        String name = BenutzerobjektVerwalter.getInstance().dupname(kopie, getName());
        kopie.setName(name);
        kopie.setBeschreibung(getBeschreibung());
        Zeitraum t = getGueltigkeit();
        if (t != null) {
            try {
                // The copy's period starts at the copy's own creation date, so its Verwaltungsinfo
                // must be filled in before this is called.
                t = new Zeitraum(SqlUtil.dateClone(kopie.getVerwaltungsinfo().getAnlagedatum()),
                                 SqlUtil.dateClone(t.getBis()));
                kopie.setGueltigkeit(t);
            } catch (ZeitraumException e) {
                // unmoeglich
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Event forwarding

    private final BenutzerobjektEvent benutzerobjektEvent = new BenutzerobjektEvent(this);
    /**
     * List of listeners.
     */
    protected EventListenerList listenerList = new EventListenerList();

    public void addBenutzerobjektListener(BenutzerobjektListener l) {
        listenerList.add(BenutzerobjektListener.class, l);
    }

    public void removeBenutzerobjektListener(BenutzerobjektListener l) {
        listenerList.remove(BenutzerobjektListener.class, l);
    }

    private boolean fireEvents = true;
    private boolean lostEvents = false;

	/**
     * Schaltet die Weiterleitung von Ereignissen wieder ein.
     */
    public void enableEventForwarding() {
        fireEvents = true;
        lostEvents = false;
    }

    public void disableEventForwarding() {
        fireEvents = false;
    }

	/**
     * Zeigt an, ob Ereignisse augenommen werden, bzw. ob sie verloren gehen.
     */
    protected boolean isEventForwardingEnabled() {
        return fireEvents;
    }

	/**
     * Zeigt an, ob Ereignisse verloren gegangen sind bzw. gehen koennten.
     */
    protected boolean lostEvents() {
        return lostEvents;
    }

    protected void fireBoChanged() {
        fireBenutzerobjektChanged(benutzerobjektEvent);
    }

    /**
     * Ereignismeldungen an Listener weiterleiten
     */
    protected void fireBenutzerobjektChanged(BenutzerobjektEvent event) {
        if (fireEvents) {
            Object[] listeners = listenerList.getListenerList();
            // EventListenerList stores pairs of listener class and listener, so the loop steps by
            // 2 from the last pair, and listeners run in reverse order of registration.
            for (int i = listeners.length - 2; i>=0; i -= 2) {
                if (listeners[i]==BenutzerobjektListener.class) {
                    ((BenutzerobjektListener) listeners[i+1]).benutzerobjektChanged(event);
                }
            }
        } else {
            // While forwarding is off, events are dropped and only this flag records it.
            // enableEventForwarding clears the flag without re-firing, so callers must check
            // lostEvents() first if they need to catch up.
            lostEvents = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(iName);
        out.writeObject(iBeschreibung);
        out.writeObject(iGueltigkeit);
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Fields must be read in the same order writeExternal writes them: name, description,
        // validity.
        super.readExternal(in);
        iName = (String) in.readObject();
        iBeschreibung = (String) in.readObject();
        iGueltigkeit = (Zeitraum) in.readObject();
        // Verwaltungsinfo may still be null after super.readExternal, so it is recreated here.
        if (mVerwaltungsinfo == null) {
            initVerwaltungsinfo();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Members

    /**
     * Liste der Clients, die sich angemeldet haben.
     * Wenn das Bdo nicht mehr veraendert ist und keine Clients mehr hat,
     * kann der Inhalt weggeworfen werden.
     */
    private transient WeakList<Object> mClientList;

    /** Markiert dieses Objekt als temporaer. */
    private transient boolean mTemporary;

}
