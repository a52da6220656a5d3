/*
 * Stands in for a business object known only by its numeric id. Container, validity and
 * administration info are fetched through loadGeschaeftsobjekt on every call, while the id and its
 * FWUISID are held locally.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.Zeitraum;

public abstract class GeschaeftsobjektProxy extends AbstractGeschaeftsobjekt {
    
    private long id_;
    private transient FWUISID uisid_;

    public abstract FWObjektArt getFWObjektArt();

    /**
     * The FWUISID is rebuilt whenever it is missing or its number no longer matches the id. The
     * second check inside the lock keeps concurrent callers from building it twice for the same
     * change.
     */
    public final FWUISID getFWUISID() {
        if(uisid_ == null || uisid_.getNr() != getId()) {
            synchronized(this) {
                if(uisid_ == null || uisid_.getNr() != getId()) {
                    uisid_ = new FWUISID(getFWObjektArt(), getId());
                }
            }
        }
        return uisid_;
    }

    protected abstract Geschaeftsobjekt loadGeschaeftsobjekt();
    
    public final void setId(long id) {
        id_ = id;
    }

    public final long getId() {
        return id_;
    }

    @Override
    public final Geschaeftsobjekt getContainer() {
        return loadGeschaeftsobjekt().getContainer();
    }

    @Override
    public final Zeitraum getGueltigkeit() {
        return loadGeschaeftsobjekt().getGueltigkeit();
    }

    @Override
    public final void setGueltigkeit(Zeitraum t) {
        loadGeschaeftsobjekt().setGueltigkeit(t);
    }

    @Override
    public final de.priletia.uis.xfw.go.Verwaltungsinfo getVerwaltungsinfo() {
        return loadGeschaeftsobjekt().getVerwaltungsinfo();
    }

    @Override
    public final Long getID() {
        return getId();
    }
}
