/*
 * Holds the elements of a business-object set along with those removed from it, so deletions can
 * be carried out later. Changes to the set itself and changes to single elements both count for
 * hasChanged. backup snapshots the deleted list and the change flag. confirm(false) restores that
 * snapshot, and any confirm then passes on to every current and deleted element.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class GeschaeftsobjektSetImpl<G extends GeschaeftsobjektModell> extends AbstractGeschaeftsobjektSet<G> {

    private Vector<G> mElements = new Vector<>();
    private Vector<G> mDeleted = new Vector<>();
    protected boolean mChanges = false;
    /**
     * Set by backup and cleared by the next confirm, so a backup is restored at most once.
     */
    protected transient boolean mBackupExists = false;
    private Vector<G> mDeletedBackup;
    private boolean mChangesBackup;

    @Override
    public final List<G> getAllList() {
        return mElements;
    }

    @Override
    public final List<G> getDeleted() {
        return new ArrayList<>(getDeletedElements());
    }

    /**
     * Only an element actually removed is recorded as deleted and marks a change.
     */
    @Override
    public void deleteObj(Geschaeftsobjekt deleteMe) {
        if (mElements.removeElement(deleteMe)) {
            mChanges = true;
            ((Vector) mDeleted).addElement((GeschaeftsobjektModell) deleteMe);
        }
    }

    /**
     * The list is replaced rather than cleared, so a list obtained earlier from getAllList keeps
     * the old elements.
     */
    @Override
    public void deleteAll() {
        for (G g : mElements) {
            mDeleted.addElement(g);
        }
        mElements = new Vector<>();
        mChanges = true;
    }

    /**
     * Re-adding an element that was deleted takes it off the deleted list, so it is no longer
     * queued for removal.
     */
    @Override
    public void addObj(G addMe) {
        if (!mElements.contains(addMe)) {
            mChanges = true;
            mElements.addElement(addMe);
            mDeleted.removeElement(addMe);
        }
    }

    @Override
    public final G createObj() {
        return createElement();
    }

    protected final Vector<G> getElements() {
        return mElements;
    }

    public boolean hasChanged() {
        if (mChanges) {
            return true;
        }
        for (G elem : mElements) {
            if (hasChanged(elem)) {
                return true;
            }
        }
        return false;
    }

    public void setChanged() {
        mChanges = true;
    }

    public final List<G> getChanged() {
        List<G> result = new ArrayList<>(size());
        for (G elem : getElements()) {
            if (hasChanged(elem)) {
                result.add(elem);
            }
        }
        return result;
    }

    protected boolean hasChanged(G obj) {
        return obj.hasChanged();
    }

    protected void confirm(G obj, boolean positiv) {
        obj.confirm(positiv);
    }

    protected abstract G createElement();

    /**
     * Replaces the elements and starts with no deletions and no pending change.
     */
    protected void initElements(Vector<G> v) {
        mElements = v;
        mDeleted = new Vector<>();
        mChanges = false;
    }

    protected final Vector<G> getDeletedElements() {
        return mDeleted;
    }

    /**
     * A negative confirm restores the backup before the elements are confirmed, so restored
     * deleted elements are confirmed as well. The element list itself is not part of the backup.
     */
    public void confirm(boolean positiv) {
        if (mBackupExists) {
            if (!positiv) {
                restoreBackup();
            }
            mBackupExists = false;
        }

        for (G elem : mElements) {
            confirm(elem, positiv);
        }

        for (G elem : mDeleted) {
            confirm(elem, positiv);
        }
    }

    /**
     * Only the deleted list is cloned, as a shallow copy of the vector; the element list is not
     * saved.
     */
    protected void backup() {
        mDeletedBackup = (Vector<G>) mDeleted.clone();
        mChangesBackup = mChanges;
        mBackupExists = true;
    }

    protected void restoreBackup() {
        mDeleted = mDeletedBackup;
        mChanges = mChangesBackup;
    }
}
