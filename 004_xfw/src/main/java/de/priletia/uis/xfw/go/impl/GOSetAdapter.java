/*
 * Wraps a `GeschaeftsobjektSet`, delegates reads and changes to it, and notifies registered
 * `GeschaeftsobjektSetChangeListener`s after every add or delete. Events carry a kind code: 1 for
 * added, 0 for removed, 2 for a changed element, 3 for the whole set. Event forwarding can be
 * switched off; switching it back on sends one whole-set event. Listeners live in a Swing
 * `EventListenerList`, and `fireSetChanged` walks that list.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeEvent;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeListener;
import de.priletia.uis.xfw.go.LoadableGOSet;

import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter um ein Geschäftsobjekt-Sets mit einem {@link GeschaeftsobjektSetChangeListener} ausstatten.
 *
 * @param <G> Grundtyp
 */
public final class GOSetAdapter<G extends Geschaeftsobjekt> extends AbstractGeschaeftsobjektSet<G> implements LoadableGOSet {

  private static final Logger logger = LoggerFactory.getLogger(GOSetAdapter.class);

  private final GeschaeftsobjektSet<G> goSet;
  private final EventListenerList listenerList = new EventListenerList();
  private boolean fireEvents = true;

  /**
   * Erzeugt eine Instanz dieses Adapters.
   *
   * @param <G> Grundtype
   * @param set Set
   * @return Instanz
   */
  public static <G extends Geschaeftsobjekt> GOSetAdapter<G> adapt(GeschaeftsobjektSet<G> set) {

    // An adapter passed in is returned as is, so listeners stay on a single instance instead of on
    // nested wrappers.
    if (set instanceof GOSetAdapter)
      return (GOSetAdapter<G>) set;

    return new GOSetAdapter<>(set);
  }

  public GOSetAdapter(GeschaeftsobjektSet<G> adapted) {
    goSet = adapted;
  }

  @Override
  public int size() {
    return goSet.size();
  }

  @Override
  public boolean isEmpty() {
    return goSet.isEmpty();
  }

  @Override
  public G elementAt(int index) throws IndexOutOfBoundsException {
    return goSet.elementAt(index);
  }

  @Override
  public List<G> getAllList() {
    return goSet.getAllList();
  }

  @Override
  public final List<G> getDeleted() {
    return goSet.getDeleted();
  }

  @Override
  public void deleteObj(Geschaeftsobjekt deleteMe) {
    goSet.deleteObj(deleteMe);
    fireElementRemoved(deleteMe);
  }

  public void deleteObj(List<? extends Geschaeftsobjekt> deleteMe) {
    // For list input, `moreFollows` is true for every element but the last. For three objects the
    // events carry true, true, false, so only the final event of a batch says nothing more
    // follows.
    for (Iterator<? extends Geschaeftsobjekt> i = deleteMe.iterator(); i.hasNext();) {
      Geschaeftsobjekt go = i.next();
      goSet.deleteObj(go);
      fireElementRemoved(go, i.hasNext());
    }
  }

  @Override
  public void deleteAll() {
    goSet.deleteAll();
    // A single removed event with a null object stands for the whole deletion.
    fireElementRemoved(null);
  }

  @Override
  public void addObj(G addMe) {
    goSet.addObj(addMe);
    fireElementAdded(addMe);
  }

  public void addObj(List<? extends G> addMe) {
    for (Iterator<? extends G> i = addMe.iterator(); i.hasNext();) {
      G go = i.next();
      goSet.addObj(go);
      fireElementAdded(go, i.hasNext());
    }
  }

  @Override
  public G createObj() {
    return goSet.createObj();
  }

  /**
   * Fügt einen Listener hinzu.
   *
   * @param listener Ds Listeners
   */
  public void addGeschaeftsobjektSetChangeListener(GeschaeftsobjektSetChangeListener listener) {
    listenerList.add(GeschaeftsobjektSetChangeListener.class, listener);
  }

  /**
   * Entfernt den Listener und fügt ihn dann erneut hinzu.
   *
   * @param listener
   */
  public final void replaceGOSetChangeListener(GeschaeftsobjektSetChangeListener listener) {
    // If the listener was registered once, it stays registered once. Because it is now added last,
    // the reverse walk in `fireSetChanged` notifies it first.
    removeGeschaeftsobjektSetChangeListener(listener);
    addGeschaeftsobjektSetChangeListener(listener);
  }

  public void removeGeschaeftsobjektSetChangeListener(GeschaeftsobjektSetChangeListener listener) {
    listenerList.remove(GeschaeftsobjektSetChangeListener.class, listener);
  }

  public void enableEventForwarding() {

    // Only a real switch from disabled fires. Changes made while disabled produced no events, so
    // one whole-set event tells listeners to look at everything again.
    if (!fireEvents) {
      fireEvents = true;
      fireCompleteSetChanged();
    }
  }

  public void disableEventForwarding() {
    // While disabled, every `fire*` method and `forwardEvent` does nothing, but changes still
    // reach `goSet`.
    fireEvents = false;
  }

  public final void fireElementAdded(Geschaeftsobjekt o) {
    fireElementAdded(o, false);
  }

  public void fireElementAdded(Geschaeftsobjekt o, boolean moreFollows) {

    if (fireEvents) {
      // Kind 1 marks an added element.
      final GeschaeftsobjektSetChangeEvent event = new GeschaeftsobjektSetChangeEvent(this, o, 1);
      event.setMoreFollows(moreFollows);
      fireSetChanged(event);
    }
  }

  public final void fireElementRemoved(Geschaeftsobjekt o) {
    fireElementRemoved(o, false);
  }

  public void fireElementRemoved(Geschaeftsobjekt o, boolean moreFollows) {

    if (fireEvents) {
      logger.trace("fireElementRemoved");
      // Kind 0 marks a removal; `deleteAll` passes a null object here.
      final GeschaeftsobjektSetChangeEvent event = new GeschaeftsobjektSetChangeEvent(this, o, 0);

      event.setMoreFollows(moreFollows);
      fireSetChanged(event);
    }
  }

  public final void fireContainedChanged(Geschaeftsobjekt o) {
    fireContainedChanged(o, false);
  }

  public void fireContainedChanged(Geschaeftsobjekt o, boolean moreFollows) {

    if (fireEvents) {
      // Kind 2 marks a change inside a contained element.
      final GeschaeftsobjektSetChangeEvent event = new GeschaeftsobjektSetChangeEvent(this, o, 2);
      event.setMoreFollows(moreFollows);
      fireSetChanged(event);
    }
  }

  public void fireCompleteSetChanged() {

    if (fireEvents) {
      // Kind 3 carries no object and means the whole set may have changed.
      final GeschaeftsobjektSetChangeEvent event = new GeschaeftsobjektSetChangeEvent(this, null, 3);
      fireSetChanged(event);
    }
  }

  public void forwardEvent(GeschaeftsobjektSetChangeEvent origEvent) {

    // The original event is rewrapped with this adapter as its source.
    if (fireEvents)
      fireSetChanged(new GeschaeftsobjektSetChangeEvent(this, origEvent));
  }

  protected void fireSetChanged(GeschaeftsobjektSetChangeEvent ev) {
    Object[] listeners = listenerList.getListenerList();

    // `EventListenerList` stores class/listener pairs, so the loop steps by 2 from the end. The
    // last-registered listener is notified first, and only entries of the listener class are
    // called.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {

      if (listeners[i] == GeschaeftsobjektSetChangeListener.class)
        ((GeschaeftsobjektSetChangeListener) listeners[i + 1]).geschaeftsobjektSetChanged(ev);
    }
  }

  @Override
  public void reload() {

    // Sets that cannot be reloaded are left alone and no event is fired.
    if (goSet instanceof LoadableGOSet) {
      LoadableGOSet loadable = (LoadableGOSet) goSet;
      loadable.reload();
      fireCompleteSetChanged();
    }
  }
}
