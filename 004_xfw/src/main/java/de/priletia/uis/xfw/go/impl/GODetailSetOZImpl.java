package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungNichtGefundenException;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungenFilter;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;
import de.priletia.uis.xfw.go.LoadableGOSet;
import de.priletia.uis.xfw.service.objektzuordnung.OZService;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verwaltete Geschäftsobjekte, die den Objektzuordnungs-Dienst als
 * Speichermedium benutzen.
 * <p>
 * Diese Klasse verwaltet Geschäftsobjekte, die über eine Objektzuordnung mit
 * einem Master verknüpft sind.
 * <p>
 * Diese Klasse arbeitet mit einem implizit angelegten Zuordnungsfilter
 * ({@link #initFilter()}). Der Filter kann per
 * {@link #setFilter(de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungenFilter)} selbst gesetzt werden
 * (hier wird dann nur noch die UISID des Masters gesetzt).
 */
public abstract class GODetailSetOZImpl<G extends GeschaeftsobjektOZImpl>
                        extends GeschaeftsobjektSetImpl<G> implements LoadableGOSet {

  private static final Logger logger = LoggerFactory.getLogger(GODetailSetOZImpl.class);
  private final GeschaeftsobjektModell mMaster;
  private ZuordnungenFilter mFilter = null;
  private boolean mLoadZugeordnet;
  private boolean mSaveZugeordnet;
  private boolean mDeleteZugeordnet;
  private boolean mCallCheckUniqueOnSave = true;
  /**
   * Cache of associated objects by UISID, so elements referring to the same UISID share one
   * instance. Filled by findOrLoadZugeordnet and confirmZugeordnet; emptied on each load.
   */
  private final Map<FWUISID, GeschaeftsobjektModell> mZugeordnetMap = new HashMap<>();

  public GODetailSetOZImpl(GeschaeftsobjektModell master) {
    // A master is required; its UISID goes into every filter as uisid1.
    mMaster = Objects.requireNonNull(master);
  }

  @Override
  public GeschaeftsobjektModell getMaster() {
    return mMaster;
  }

  /**
   * Finde ein Geschäftsobjekt aus dieser Geschäftsobjektliste. Dies wird über
   * das Vergeichen der UISID des zugeordneten Objekts und
   * {@link GeschaeftsobjektOZImpl#getZuordnungstyp()} gemacht.
   * <p>
   * Wenn ein Objekt aufgefunden wird, gilt {@code Objects.equals(zugeordnet, returnvalue.getZugeordnet())}
   * UND {@code Objects.equals(typ, returnvalue.getZuordnungstyp())}
   *
   * @param zugeordnet die UISID des zugeordneten Objekts
   * @param typ der Zuordnungstyp
   * @return das aufgefunden Geschäftsobjekt oder {@code null}
   */
  protected Geschaeftsobjekt find(FWUISID zugeordnet, Integer typ) {

    // The first element matching both values wins. A null argument matches only elements whose
    // value is null as well.
    for (G elem : getElements()) {

      FWUISID id = elem.getZugeordnet();
      Integer t = elem.getZuordnungstyp();

      if (Objects.equals(zugeordnet, id) && Objects.equals(typ, t))
        return elem;
    }

    return null;
  }

  @Override
  public void addObj(G addMe) {
    super.addObj(addMe);
    // Runs after the element is in the set, so an added element gets its associated object just
    // like a loaded one.
    initElement(addMe);
  }

  /**
   * Legt fest, ob die Objekte, auf weche die Zuordnungen verweisen (also die
   * Gegenseite), geladen werden sollen.
   * @param val
   */
  protected void setLoadZugeordnet(boolean val) {
    mLoadZugeordnet = val;
  }

  /**
   * Legt fest, ob die Objekte, auf weche die Zuordnungen verweisen (also die
   * Gegenseite), gespeichert werden. Dies geschieht über
   * {@link #saveZugeordnet(de.priletia.uis.xfw.go.GeschaeftsobjektModell)}
   * @param val
   */
  protected void setSaveZugeordnet(boolean val) {
    mSaveZugeordnet = val;
  }

  /**
   * Legt fest, ob die Objekte, auf weche die Zuordnungen verweisen (also die
   * Gegenseite), ebenfalls gelöscht werden. Dies wird erreicht, indem nach dem
   * Speichern der Zuordnungen diejenigen zugeordneten Objekte gelöscht werden,
   * für für die es keine Zuordnung mehr gibt.
   * @param val
   */
  protected void setDeleteZugeordnet(boolean val) {
    mDeleteZugeordnet = val;
  }

  /**
   * Legt fest, ob beim Speichern {@link #checkUnique()} aufgerufen wird.
   *
   * @param val
   */
  protected final void setCallCheckUniqueOnSave(boolean val) {
    mCallCheckUniqueOnSave = val;
  }

  /**
   * Ein Zuordnungsfilter der quasi als "Standard" vorgesehen ist.
   *
   * @return der Filter oder {@code null}
   */
  protected abstract ZuordnungenFilter initFilter();

  /**
   * Legt den zu verwendenden Filter fest. Darin wird über
   * {@link #modifyFilter(de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungenFilter)}
   * die UISID des Masters gesetzt.
   * @param filter
   */
  public void setFilter(ZuordnungenFilter filter) {
    // If the master has no UISID yet, the filter is dropped here and getZuordnungen falls back to
    // initFilter on its next call.
    mFilter = modifyFilter(filter);
  }

  @Override
  public final void reload() {
    load();
  }

  public void load() {

    // Emptied so associated objects are loaded anew rather than taken from the previous state.
    mZugeordnetMap.clear();

    List<Zuordnung> zuordnungen = getZuordnungen();
    Vector<G> newElements = new Vector<>(zuordnungen.size());
    // Existing element instances are reused in order; only surplus Zuordnungen get new ones. With
    // 3 old elements and 5 Zuordnungen, 3 are reused and 2 created. With 5 old elements and 2
    // Zuordnungen, only the first 2 stay in the set.
    Enumeration<G> oldElements = elements();

    for (Zuordnung zuordnung : zuordnungen) {
      G elem;

      if (oldElements.hasMoreElements()) {
        elem = oldElements.nextElement();
      } else {
        elem = createElement();
      }

      // Must come first, as initElement reads the element's getZugeordnet.
      elem.loadZuordnung(zuordnung);
      initElement(elem);

      newElements.addElement(elem);
    }

    initElements(newElements);
    mBackupExists = false;
  }

  public void save() throws FWException {

    // Runs before anything is written, so a duplicate leaves storage untouched.
    if (mCallCheckUniqueOnSave)
      checkUnique();

    backup();
    // Each stored Zuordnung claimed by an element is taken out of this list. Whatever is left has
    // no element any more and is removed afterwards.
    List<Zuordnung> remaining = getZuordnungen();
    Vector<G> elements = getElements();
    // IDs of all associated objects before saving. Each ID still referenced by an element is
    // struck off; the rest are candidates for deletion.
    List<FWUISID> idsToDelete = mDeleteZugeordnet ? getZugeordneteIDs(remaining) : null;

    if (logger.isTraceEnabled()) {
      for (Zuordnung z : remaining)
        logger.trace("Zuordnung: " + z);
    }

    ZuordnungsDienst dienst = OZService.getInstance().getDienst();

    for (G elem : elements) {

      // The associated object is saved before updateZugeordnet runs and before its ID is read
      // below.
      if (mSaveZugeordnet) {
        GeschaeftsobjektModell obj = elem.getZugeordnetObj();

        if (obj != null)
          saveZugeordnet(obj);
      }

      elem.updateZugeordnet();

      if (idsToDelete != null) {
        FWUISID id = elem.getZugeordnet();

        if (id != null)
          idsToDelete.remove(id);
      }

      // A matched Zuordnung leaves remaining at once, so no second element can claim it; such an
      // element gets a new Zuordnung instead.
      Zuordnung z = findZuordnung(elem, remaining);

      if (logger.isTraceEnabled()) {
        logger.trace("Elem: " + elem.getZugeordnet());
        logger.trace("Found: " + z);
      }

      if (z == null) {
        createZuordnung(dienst, elem);
      } else {
        // Unchanged matches cause no service call.
        if (elem.hasChanged() && elem.needsUpdateMappedZuordnung())
          updateZuordnung(dienst, elem, z);

        remaining.remove(z);
      }
    }

    for (Zuordnung z : remaining) {

      if (z != null)
        removeZuordnung(dienst, z);
    }

    if (idsToDelete != null) {
      ZuordnungenFilter f = new ZuordnungenFilter();

      for (FWUISID id : idsToDelete) {
        f.setUisid1(id);
        List<Zuordnung> rest = dienst.findeZuordnungen(f);
        // The object is deleted only if no Zuordnung with this ID as uisid1 remains.
        if (rest.isEmpty())
          deleteZugeordnet(id);
      }
    }

    initElements(elements);
  }

  public void checkUnique() throws FWException {
    HashMap<Object, Object> map = new HashMap<>();

    for (G elem : this) {
      Object unique = elem.getUniqueValue();

      // Elements without a unique value are skipped; the check goes on with the next element.
      if (unique == null)
        continue;

      if (map.containsKey(unique)) {
        String msg = "Bitte prüfen Sie die Konsistenz der Zuordnungen vom Typ " + elem.getObjektartZuordnung();
        throw new FWException(msg);
      }

      map.put(unique, unique);
    }
  }

  private List<Zuordnung> getZuordnungen() {

    // The filter is built lazily. While initFilter returns null or the master has no UISID,
    // mFilter stays null and an empty list is returned. A later call then tries again, for
    // instance once the master has a UISID.
    if (mFilter == null) {
      mFilter = modifyFilter(initFilter());

      if (mFilter == null)
        return new ArrayList<>();
    }

    return OZService.getInstance().findeZuordnungen(mFilter);
  }

  private List<FWUISID> getZugeordneteIDs(List<Zuordnung> zuordnungen) {
    final FWUISID masterUISID = getMaster().getFWUISID();
    List<FWUISID> result = new ArrayList<>(zuordnungen.size());

    // Without a master UISID nothing is marked for deletion.
    if (masterUISID == null)
      return result;

    for (Zuordnung z : zuordnungen) {
      FWUISID id = z.getAndereUISID(masterUISID);
      // Duplicates are dropped, so the single remove in save strikes an ID off completely.
      if (!result.contains(id))
        result.add(id);
    }

    return result;
  }

  protected Zuordnung findZuordnung(G obj, List<Zuordnung> zuordnungen) {

    for (Zuordnung z : zuordnungen) {
      if (obj.mapsToZuordnung(z))
        return z;
    }

    return null;
  }

  /**
   * Setzt die UISID des Masters im Filter.
   *
   * @param filter
   * @return der angepasste Filter oder {@code null}, wenn Filter oder UISID des Masters fehlen
   */
  private ZuordnungenFilter modifyFilter(ZuordnungenFilter filter) {

    if (filter == null)
      return null;

    final FWUISID masterUISID = getMaster().getFWUISID();

    if (masterUISID == null)
      return null;

    return filter.setUisid1(masterUISID);
  }

  /**
   * Diese Methode kann ergänzt werden, um vor dem Speichern einer Zuordnung
   * notwendige Änderungen auf {@code elem} durchzuführen.
   *
   * @param dienst
   * @param elem
   * @return
   */
  protected Zuordnung createZuordnung(ZuordnungsDienst dienst, G elem) throws FWException {
    return elem.saveZuordnung(dienst);
  }

  protected Zuordnung updateZuordnung(ZuordnungsDienst dienst, G elem, Zuordnung z) throws FWException {
    return elem.updateZuordnung(dienst, z);
  }

  protected void removeZuordnung(ZuordnungsDienst dienst, Zuordnung z) throws FWException {
    try {
      // A Zuordnung that is already gone counts as removed.
      dienst.loescheZuordnung(z);
    } catch (ZuordnungNichtGefundenException ex) {
      // ignorieren, da gelöscht werden soll.
    }
  }

  @Override
  protected boolean hasChanged(G obj) {

    // An element also counts as changed when only its associated object changed.
    if (obj.hasChanged())
      return true;

    GeschaeftsobjektModell zugeordnet = obj.getZugeordnetObj();

    if (zugeordnet != null)
      return hasChangedZugeordnet(zugeordnet);

    return false;
  }

  @Override
  protected void confirm(G obj, boolean positiv) {
    obj.confirm(positiv);

    GeschaeftsobjektModell zugeordnet = obj.getZugeordnetObj();

    if (zugeordnet != null)
      confirmZugeordnet(zugeordnet, positiv);
  }

  /**
   * Setzt das zugeordnete Objekt des Elements, sofern das Laden der
   * zugeordneten Objekte aktiviert ist.
   *
   * @param elem
   */
  protected void initElement(G elem) {

    // With loading off, elements keep whatever associated object they already have.
    if (!mLoadZugeordnet)
      return;

    final FWUISID id = elem.getZugeordnet();
    GeschaeftsobjektModell zugeordnet = null;

    // Without an ID the element keeps its associated object or gets a new one. createZugeordnet
    // must then be overridden, or this throws UnsupportedOperationException.
    if (id == null) {
      zugeordnet = elem.getZugeordnetObj();

      if (zugeordnet == null)
        zugeordnet = createZugeordnet();
    } else {

      try {
        zugeordnet = findOrLoadZugeordnet(id);
      } catch (final FWException ex) {
        // A failed load is only logged; the element then gets null as its associated object.
        ErrorHandler.logError("Fehler beim Laden des Objekts mit ID " + id, ex);
      }
    }

    elem.setZugeordnetObj(zugeordnet);
  }

  /**
   * Ähnlich wie {@link #loadZugeordnet(de.priletia.uis.fw.FWUISID)}, der Unterschied besteht in der
   * Verwendung einer Objektmap, die über
   * {@link #confirmZugeordnet(de.priletia.uis.xfw.go.GeschaeftsobjektModell, boolean)}
   * ergänzt wird. Auf diese Art kann weitgehend sicher gestellt werden, dass
   * zurückgelterte Element vom Typen {@link GeschaeftsobjektModell} gleich sind, wenn
   * deren {@code UISID} gleich ist.
   *
   * @param id
   * @return
   * @throws FWException
   * @see #loadZugeordnet(de.priletia.uis.fw.FWUISID)
   */
  protected GeschaeftsobjektModell findOrLoadZugeordnet(FWUISID id) throws FWException {
    // Only found objects are cached; an unknown ID is loaded again on every call.
    GeschaeftsobjektModell obj = mZugeordnetMap.get(id);

    if (obj == null) {
      obj = loadZugeordnet(id);
      if (obj != null)
        mZugeordnetMap.put(id, obj);
    }

    return obj;
  }

  /**
   * Erzeugt ein neues zugeordnetes Objekt. Ohne Überschreiben wird eine
   * {@link UnsupportedOperationException} geworfen.
   *
   * @return
   */
  protected GeschaeftsobjektModell createZugeordnet() {
    throw new UnsupportedOperationException(getClass().getSimpleName() + ".createZugeordnet()");
  }

  protected GeschaeftsobjektModell loadZugeordnet(FWUISID id) throws FWException {
    GeschaeftsobjektModell obj = createZugeordnet();

    try {
      obj.load(id);
    } catch (FWEntitaetNichtGefundenException ex) {
      // An unknown ID yields null instead of an exception.
      return null;
    }

    return obj;
  }

  /**
   * Lädt und löscht das zugeordnete Objekt mit der angegebenen ID.
   *
   * @param id
   */
  protected void deleteZugeordnet(FWUISID id) throws FWException {
    GeschaeftsobjektModell obj = createZugeordnet();

    try {
      obj.load(id);
      obj.delete();
    } catch (FWEntitaetNichtGefundenException ex) {
      // Objekt schon weg, passt ja!
    }

    // Removed from the cache in either case, so a later lookup does not return the deleted
    // instance.
    mZugeordnetMap.remove(id);
  }

  /**
   * Speichert das zugeordnete Objekt.
   *
   * @param zugeordnet
   * @throws FWException
   */
  protected void saveZugeordnet(GeschaeftsobjektModell zugeordnet) throws FWException {

    if (zugeordnet.hasChanged())
      zugeordnet.save();
  }

  protected boolean hasChangedZugeordnet(GeschaeftsobjektModell zugeordnet) {
    return zugeordnet.hasChanged();
  }

  protected void confirmZugeordnet(GeschaeftsobjektModell zugeordnet, boolean positiv) {
    zugeordnet.confirm(positiv);
    final FWUISID id = zugeordnet.getFWUISID();

    // Objects without a UISID are not cached.
    if (id != null)
      mZugeordnetMap.put(id, zugeordnet);
  }
}
