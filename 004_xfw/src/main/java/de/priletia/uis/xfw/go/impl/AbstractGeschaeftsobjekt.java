package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.VerwaltungsinfoDummy;
import de.priletia.uis.xfw.go.VerwaltungsinfoModell;
import de.priletia.uis.xfw.go.Zeitraum;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Basis der Geschäftsobjekte: ohne Behälter und Gültigkeit; die Verwaltungsinformation legt
 * {@link #initVerwaltungsinfo()} an (sonst gilt {@link VerwaltungsinfoDummy}).
 * Serialisiert wird nur die Verwaltungsinformation.
 */
public abstract class AbstractGeschaeftsobjekt implements Geschaeftsobjekt, Externalizable
{
    protected VerwaltungsinfoModell mVerwaltungsinfo;

    /** Neue Verwaltungsinfo: aktueller Benutzer, eigene Dienststelle, Anlage jetzt. */
    protected void initVerwaltungsinfo()
    {
        Verwaltungsinfo info = new Verwaltungsinfo();
        info.initialize(AppSettings.getInstance().getEigeneDienststelle());
        mVerwaltungsinfo = info;
    }

    @Override
    public Geschaeftsobjekt getContainer()
    {
        return null;
    }

    @Override
    public Zeitraum getGueltigkeit()
    {
        return null;
    }

    /** Ohne eigene Gültigkeit ohne Wirkung. */
    @Override
    public void setGueltigkeit(Zeitraum t)
    {
    }

    @Override
    public de.priletia.uis.xfw.go.Verwaltungsinfo getVerwaltungsinfo()
    {
        return mVerwaltungsinfo != null ? mVerwaltungsinfo : VerwaltungsinfoDummy.INSTANCE;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(mVerwaltungsinfo);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        mVerwaltungsinfo = (VerwaltungsinfoModell) in.readObject();
    }
}
