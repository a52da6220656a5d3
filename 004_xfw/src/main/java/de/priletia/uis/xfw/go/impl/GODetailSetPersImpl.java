/*
 * Keeps a list of business-object models in step with a set of persistence entities belonging to a
 * master. `reload` takes a `PersSet` from the supplier and hands it to `load`, which reuses the
 * current elements in order, creates more only when needed, and loads each one by its entity's ID.
 * `save` pairs every element with an entity through `findEntitaet`, which also sets or clears the
 * element's ID. It then saves each element and adds the entities of unmatched ones to the set.
 * After that it drops the entities of deleted elements and finally deletes every entity that no
 * element claimed.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWEntitaetImpl;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.UncheckedFWException;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;
import de.priletia.uis.xfw.go.LoadableGOSet;
import de.priletia.uis.xfw.go.PersSet;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.function.Supplier;

/**
 * Implementierung für Geschäftsobjekt-Listen, die auf Persistenzklassen beruhen.
 *
 */
public abstract class GODetailSetPersImpl<G extends GeschaeftsobjektModell> extends GeschaeftsobjektSetImpl<G> implements LoadableGOSet {

  private final GeschaeftsobjektModell mMaster;
  private final Supplier<PersSet<?>> mPersSupplier;

  /**
   * Erzeugt eine Instanz auf Basis eines Suppliers für die Geschäftsobjekt-Elemente.
   *
   * @param <G> Grundtyp
   * @param master Master
   * @param elementFactory Supplier der Elemente
   * @return Instanz
   */
  public static <G extends GeschaeftsobjektModell> GODetailSetPersImpl<G> of(GeschaeftsobjektModell master, Supplier<G> elementFactory) {
    // The anonymous subclass only supplies `createElement` from `elementFactory`. It has no
    // persistence supplier, so its `reload` throws and it must be filled through `load(PersSet)`.
    return new GODetailSetPersImpl<G>(master) {

      @Override
      protected G createElement() {
        return elementFactory.get();
      }

    };
  }

  public GODetailSetPersImpl(GeschaeftsobjektModell master) {
    mMaster = master;
    mPersSupplier = null;
  }

  public GODetailSetPersImpl(GeschaeftsobjektModell master, Supplier<PersSet<?>> persSupplier) {
    mMaster = master;
    mPersSupplier = persSupplier;
  }

  @Override
  public void reload() {

    // Without a supplier there is nothing to reload from, so a set built with the one-argument
    // constructor cannot be reloaded.
    if (mPersSupplier == null)
      throw new UnsupportedOperationException();

    PersSet<?> pers = mPersSupplier.get();

    // A null set from the supplier leaves the current elements untouched.
    if (pers != null)
      load(pers);
  }

  public void load(PersSet<?> p) {

    Vector<G> newElements = new Vector<>(p.size());
    // Old elements are reused by position. With 3 elements and 5 entities, the 3 are reloaded with
    // the first three IDs and 2 new ones are created. With 5 elements and 3 entities, the last two
    // are not carried into `newElements`.
    Enumeration<G> oldElements = getElements().elements();

    for (Iterator<? extends FWEntitaetImpl> i = p.iterator(); i.hasNext();) {
      FWEntitaetImpl entity = i.next();
      G elem;


      if (oldElements.hasMoreElements()) {
        elem = oldElements.nextElement();
      } else {
        elem = createElement();
      }

      try {
        elem.load((Object) entity.getID());
      } catch (FWException ex) {
        // The checked exception is wrapped because `load` and `reload` declare no `FWException`.
        throw new UncheckedFWException(ex);
      }

      newElements.addElement(elem);
    }

    initElements(newElements);
    mBackupExists = false;
  }

  public <E extends FWEntitaetImpl> void save(PersSet<E> p) throws FWException {
    backup();
    List<E> pers = p.get();
    // `remaining` starts as a copy of all entities. Each match removes its entity, so whatever is
    // left at the end belongs to no live element.
    List<E> remaining = new ArrayList<>(pers);

    for (G obj : getElements()) {
      // `findEntitaet` also sets the element's ID to the match or to null, so the `save` below
      // sees that ID.
      E entity = findEntitaet(obj, pers);

      if (entity != null) {
        remaining.remove(entity);
        obj.save();
      } else {
        obj.save();

        // The entity is read only after `save`, so what gets added to `p` is the entity of the
        // just-saved element.
        E entityToAdd = (E) obj.getEntitaet();

        p.add(entityToAdd);
      }
    }

    for (G obj : getDeletedElements()) {
      // Only `remaining` is searched, so an entity already claimed by a live element is never
      // removed from `p` here.
      E entity = findEntitaet(obj, remaining);

      if (entity != null) {
        remaining.remove(entity);
        p.remove(entity);
      }

      obj.delete();
    }

    for (E entity : remaining) {

      if (entity != null) {
        p.remove(entity);

        // An orphaned entity is deleted through a temporary element loaded by its ID.
        G obj = createElement();

        obj.load((Object) entity.getID());
        obj.delete();
      }
    }

    initElements(getElements());
  }

  protected <E extends FWEntitaetImpl> E findEntitaet(G obj, List<? extends E> persList) {

    for (Iterator<? extends E> i = persList.iterator(); i.hasNext();) {
      E entity = i.next();

      if (obj.mapsToEntitaet(entity)) {
        obj.setID(entity.getID());
        return entity;
      }
    }

    // Clearing the ID on a miss marks the element as unmatched for the caller.
    obj.setID(null);

    return null;
  }

  @Override
  public GeschaeftsobjektModell getMaster() {
    return mMaster;
  }
}
