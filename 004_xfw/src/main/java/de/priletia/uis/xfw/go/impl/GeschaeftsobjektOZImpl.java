/*
 * Models one assignment (Zuordnung) between a master business object and a partner identified by
 * an FWUISID. It is stored through a ZuordnungsDienst rather than through an entity of its own.
 * loadZuordnung fills the fields from a stored Zuordnung and orients it so the master is always
 * the own side. saveZuordnung writes the fields back as a new Zuordnung, and updateZuordnung
 * deletes the old one first. The mapsToZuordnung methods and getUniqueValue compare or key
 * assignments by partner id, plus type and start date where the ObjektartZuordnung makes those
 * part of the key.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektInfo;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektartZuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungAttr;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungNichtGefundenException;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.sql.SqlUtil;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;
import de.priletia.uis.xfw.go.GeschaeftsobjektZuordnung;
import de.priletia.uis.xfw.go.Zeitraum;
import de.priletia.uis.xfw.go.ZeitraumException;
import de.priletia.uis.xfw.util.UniqueValue;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Objects;

public abstract class GeschaeftsobjektOZImpl extends GeschaeftsobjektImpl implements GeschaeftsobjektZuordnung {

    /**
     * Validity period. It is null when the assignment kind has no from/to, or when the loaded
     * bounds are both null or rejected.
     */
    private Zeitraum mZeitraum;
    private ObjektartZuordnung mObjektartZuordnung = null;
    private final GeschaeftsobjektModell mMaster;
    private FWUISID mZugeordnet;
    private GeschaeftsobjektModell mZugeordnetObj;
    private ObjektInfo mZugeordnetObjektInfo;
    /**
     * Assignment type, where -1 stands for no type; getZuordnungstyp reports -1 as null.
     */
    protected long mTyp;
    protected transient boolean mPersistent;
    /**
     * Copy of mPersistent, taken by backup and put back by restoreBackup.
     */
    private transient boolean mPersistentBackup;
    /**
     * True when the master is UISID1 of the stored Zuordnung, false when it is UISID2.
     */
    protected boolean mRechteZuordnung = true;

    /**
     * The validity starts as a period from the current date only for kinds with from/to. hatVonBis
     * reads mObjektartZuordnung, so that field must be set before this check.
     */
    public GeschaeftsobjektOZImpl(GeschaeftsobjektModell master, ObjektartZuordnung oaz) {
        super();
        mMaster = master;
        mObjektartZuordnung = oaz;
        if (hatVonBis()) {
            mZeitraum = Zeitraum.of(new Date());
        }
    }

    @Override
    public boolean isPersistent() {
        return mPersistent;
    }

    @Override
    public final GeschaeftsobjektModell getContainer() {
        return mMaster;
    }

    @Override
    public final Zeitraum getGueltigkeit() {
        return mZeitraum;
    }

    @Override
    public final void setGueltigkeit(Zeitraum t) {
        mZeitraum = checkChanges(mZeitraum, t);
    }

    public final ObjektartZuordnung getObjektartZuordnung() {
        return mObjektartZuordnung;
    }

    @Override
    public final FWUISID getZugeordnet() {
        return mZugeordnet;
    }

    public final GeschaeftsobjektModell getZugeordnetObj() {
        return mZugeordnetObj;
    }

    /**
     * An equal id is ignored only while the direction is already true. Otherwise the direction is
     * reset to true and the assignment is marked changed, even if the id is the same. Any accepted
     * value drops the linked partner object.
     */
    @Override
    public final void setZugeordnet(FWUISID wert) {
        if (Objects.equals(wert, mZugeordnet) && mRechteZuordnung) {
            return;
        }
        mZugeordnet = wert;
        mZugeordnetObj = null;
        mRechteZuordnung = true;
        mChanges = true;
    }

    public final void setZugeordnetObj(GeschaeftsobjektModell obj) {
        mZugeordnetObj = obj;
    }

    @Override
    public final void setZuordnungstyp(Integer id) {
        // A null type is stored as -1.
        mTyp = checkChanges(mTyp, id == null ? -1 : id.longValue());
    }

    @Override
    public final Integer getZuordnungstyp() {
        // Types are held as long and narrowed to int here, so values outside the int range would
        // wrap.
        return mTyp < 0 ? null : Integer.valueOf((int) mTyp);
    }

    public Integer getInversZuordnungstyp() {
        return null;
    }

    /**
     * Only the both-null case is skipped; equal non-null infos still mark the assignment changed.
     */
    @Override
    public final void setZugeordnetObjektInfo(ObjektInfo info) {
        if (mZugeordnetObjektInfo == null && info == null) {
            return;
        }
        mZugeordnetObjektInfo = info;
        mChanges = true;
    }

    @Override
    public final ObjektInfo getZugeordnetObjektInfo() {
        return mZugeordnetObjektInfo;
    }

    public final void setTypSchluessel(Schluessel wert) {
        // The key's id is cast to Number, and its long value becomes the type.
        mTyp = checkChanges(mTyp, wert == null ? -1 : ((Number) wert.getID()).longValue());
    }

    public final boolean istRechteZuordnung() {
        return mRechteZuordnung;
    }

    public final void setRechteZuordnung(boolean wert) {
        mRechteZuordnung = checkChanges(mRechteZuordnung, wert);
    }

    @Override
    public void copyFrom(GeschaeftsobjektZuordnung src) {
        setZugeordnet(src.getZugeordnet());
        setZugeordnetObjektInfo(src.getZugeordnetObjektInfo());
        setZuordnungstyp(src.getZuordnungstyp());
        setGueltigkeit(src.getGueltigkeit());
    }

    /**
     * Takes over the other side's view: partner id and object, info, the opposite direction, the
     * inverse type and the period. setZugeordnet forces the direction to true, so
     * setRechteZuordnung must come after it. The default getInversZuordnungstyp returns null,
     * which stores -1 unless a subclass overrides it.
     */
    public void setInvers(GeschaeftsobjektOZImpl obj) {
        setZugeordnet(obj.getZugeordnet());
        setZugeordnetObj(obj.getZugeordnetObj());
        setZugeordnetObjektInfo(obj.getZugeordnetObjektInfo());
        setRechteZuordnung(!obj.istRechteZuordnung());
        Integer typ = obj.getInversZuordnungstyp();
        setZuordnungstyp(typ);
        setGueltigkeit(obj.getGueltigkeit());
    }

    /**
     * Takes the id from the linked object, which may only receive its id once saved. Only a
     * different id counts as a change.
     */
    public void updateZugeordnet() {
        if (mZugeordnetObj != null) {
            FWUISID newID = mZugeordnetObj.getFWUISID();
            if (!Objects.equals(mZugeordnet, newID)) {
                mZugeordnet = newID;
                mChanges = true;
            }
        }
    }

    /**
     * Example: for master M, a Zuordnung (M, X) gives partner X with direction true, and (X, M)
     * gives partner X with direction false. Type and extra info are taken only when the kind
     * supports them. The loaded state then counts as unchanged and persistent.
     */
    public void loadZuordnung(Zuordnung z) {
        FWUISID masterId = mMaster.getFWUISID();
        if (z.getUISID1().equals(masterId)) {
            mZugeordnet = z.getUISID2();
            mRechteZuordnung = true;
        }
        else {
            mZugeordnet = z.getUISID1();
            mRechteZuordnung = false;
        }
        mObjektartZuordnung = z.getObjektartZuordnung();
        mTyp = mObjektartZuordnung.hatTyp() ? z.getTyp() : -1;
        mZugeordnetObjektInfo = mObjektartZuordnung.hatZusatzinfo() ? z.getObjektInfo(mZugeordnet) : null;
        mZugeordnetObj = null;
        mZeitraum = getZeitraum(z);
        mChanges = false;
        mPersistent = true;
    }

    /**
     * The backup comes first so that a negative confirm can restore mPersistent. The period is
     * rounded through the Timestamp conversion and written back, so the in-memory dates match what
     * was stored; mapsToZuordnung and getUniqueValue compare against these dates. The attributes
     * are built master-first and swapped when the direction is false.
     */
    public Zuordnung saveZuordnung(ZuordnungsDienst dienst) throws FWException {
        backup();
        GeschaeftsobjektModell master = getContainer();
        ZuordnungAttr attr = new ZuordnungAttr(master.getFWUISID(), getZugeordnet(), mTyp);
        attr.setObjektInfo1(master.getObjektInfo());
        attr.setObjektInfo2(getZugeordnetObjektInfo());
        Zeitraum zeitraum = getGueltigkeit();
        if (zeitraum != null) {
            Timestamp von = SqlUtil.dateToTimestamp(zeitraum.getVon());
            Timestamp bis = SqlUtil.dateToTimestamp(zeitraum.getBis());
            attr.setVon(von);
            attr.setBis(bis);
            zeitraum = Zeitraum.of(SqlUtil.dateFromTimestamp(von), SqlUtil.dateFromTimestamp(bis));
            setGueltigkeit(zeitraum);
        }
        if (!mRechteZuordnung) {
            attr.swap();
        }
        ObjektartZuordnung oaz = getObjektartZuordnung();
        Zuordnung result = dienst.neueZuordnung(oaz, attr);
        mChanges = false;
        mPersistent = true;
        return result;
    }

    /**
     * A missing old Zuordnung is ignored so the save still happens. Any other error from the
     * delete stops the call before saving.
     */
    public Zuordnung updateZuordnung(ZuordnungsDienst dienst, Zuordnung z) throws FWException {
        try {
            dienst.loescheZuordnung(z);
        }
        catch (ZuordnungNichtGefundenException ex) {
        }
        return saveZuordnung(dienst);
    }

    public boolean needsUpdateMappedZuordnung() {
        return true;
    }

    /**
     * Uses the comparison that ignores which side of z the master is on.
     */
    public boolean mapsToZuordnung(Zuordnung z) {
        return mapsToZuordnungNoCheckPos(z);
    }

    /**
     * Checks, in this order: same kind; same type when the type is part of the key; both ids
     * present; the partner being the side of z opposite the master, in either position; and equal
     * start dates when from is part of the key.
     */
    protected boolean mapsToZuordnungNoCheckPos(Zuordnung z) {
        if (!mObjektartZuordnung.equals(z.getObjektartZuordnung())) {
            return false;
        }
        if (primaryKeyIncludesTyp() && z.getTyp() != mTyp) {
            return false;
        }
        FWUISID masterId = mMaster.getFWUISID();
        if (masterId == null || mZugeordnet == null) {
            return false;
        }
        FWUISID uisid = z.getAndereUISID(masterId);
        if (uisid == null || !uisid.equals(mZugeordnet)) {
            return false;
        }
        if (primaryKeyIncludesVon()) {
            Date vonZ = getVon(z);
            Zeitraum zeitraum = getGueltigkeit();
            Date von = zeitraum == null ? null : zeitraum.getVon();
            if (!Objects.equals(von, vonZ)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like the position-free check, but the ids must sit where mRechteZuordnung says. With true, z
     * must be (master, partner); with false, (partner, master).
     */
    protected boolean mapsToZuordnungCheckPos(Zuordnung z) {
        if (!mObjektartZuordnung.equals(z.getObjektartZuordnung())) {
            return false;
        }
        if (primaryKeyIncludesTyp() && z.getTyp() != mTyp) {
            return false;
        }
        FWUISID masterId = mMaster.getFWUISID();
        if (masterId == null || mZugeordnet == null) {
            return false;
        }
        if (primaryKeyIncludesVon()) {
            Date vonZ = getVon(z);
            Zeitraum zeitraum = getGueltigkeit();
            Date von = zeitraum == null ? null : zeitraum.getVon();
            if (!Objects.equals(von, vonZ)) {
                return false;
            }
        }
        if (mRechteZuordnung) {
            return z.getUISID1().equals(masterId) && z.getUISID2().equals(mZugeordnet);
        }
        return z.getUISID2().equals(masterId) && z.getUISID1().equals(mZugeordnet);
    }

    protected Date getVon(Zuordnung z) {
        ZuordnungAttr attr = z.getAttributes();
        return SqlUtil.dateFromTimestamp(attr.getVon());
    }

    /**
     * Both bounds null yields no period. Bounds that Zeitraum rejects with ZeitraumException also
     * yield null instead of failing the load.
     */
    protected Zeitraum getZeitraum(Zuordnung z) {
        ZuordnungAttr attr = z.getAttributes();
        Date von = SqlUtil.dateFromTimestamp(attr.getVon());
        Date bis = SqlUtil.dateFromTimestamp(attr.getBis());
        if (von == null && bis == null) {
            return null;
        }
        Zeitraum zeitraum; 
        try {
            zeitraum = new Zeitraum(von, bis);
        }
        catch (ZeitraumException ex) {
            zeitraum = null;
        }
        return zeitraum;
    }

    /**
     * A null partner gives null. With neither type nor start in the key, the bare partner id is
     * the key. Otherwise it is a UniqueValue of the id, the type as Long and the start date, with
     * each part null when it is not in the key.
     */
    @Override
    public Object getUniqueValue() {
        if (mZugeordnet == null) {
            return null;
        }
        boolean hasTyp = primaryKeyIncludesTyp();
        boolean hasVon = primaryKeyIncludesVon();
        if (!hasTyp && !hasVon) {
            return mZugeordnet;
        }
        else {
            Object typ = hasTyp ? Long.valueOf(mTyp) : null;
            Date von = null;
            if (hasVon) {
                Zeitraum zeitraum = getGueltigkeit();
                von = zeitraum == null ? null : zeitraum.getVon();
            }
            return new UniqueValue(mZugeordnet, typ, von);
        }
    }

    @Override
    public boolean hatTyp() {
        return mObjektartZuordnung.hatTyp();
    }

    @Override
    public boolean hatVonBis() {
        return getObjektartZuordnung().hatVon();
    }

    protected boolean primaryKeyIncludesTyp() {
        return mObjektartZuordnung.hatTyp();
    }

    protected boolean primaryKeyIncludesVon() {
        return getObjektartZuordnung().hatVon();
    }

    /**
     * Assignments have no entity of their own, so entity load and save do nothing and
     * getEntityClass returns null.
     */
    @Override
    protected final void loadFromEntitaet(FWEntitaet entity) throws FWException {
    }

    @Override
    protected final void saveToEntitaet(FWEntitaet e, boolean isNew) throws FWException {
    }

    @Override
    protected final Class<? extends FWEntitaet> getEntityClass() {
        return null;
    }

    @Override
    protected void backup() {
        super.backup();
        mPersistentBackup = mPersistent;
    }

    /**
     * mPersistent is restored before the superclass state.
     */
    @Override
    protected void restoreBackup() {
        mPersistent = mPersistentBackup;
        super.restoreBackup();
    }

}
