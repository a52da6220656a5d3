/*
 * Holds an object of any Objektart, identified by an FWUISID, whose name and attribute values are
 * filled by reload from that Objektart's table. reload looks up the Objektart's metadata through
 * FWRetrieve in the current Context, builds one select over the name column plus one column per
 * ObjektartAttribut, and stores the values in column order under each attribute's long name. Until
 * a reload succeeds, the attribute map is empty and the identification name falls back to the id's
 * text. Callers can keep a load failure with setLoadException, and reload clears it.
 */
package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.DbcError;
import de.priletia.uis.fw.dbconnect.ReferentialIntegrityError;
import de.priletia.uis.fw.dienste.schluessel.Objektart;
import de.priletia.uis.fw.dienste.schluessel.ObjektartAttribut;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fachobjekt beliebiger {@link Objektart}, dessen Attribute nach den Metadaten der Objektart aus
 * ihrer Tabelle gelesen werden.
 */
public class FWGenericFachObjekt implements FWFachObjekt {
    private final FWUISID mId;
    private String mName;
    private final Map<String, Object> mAttribute = new LinkedHashMap<>();
    private FWException mLoadException;

    public FWGenericFachObjekt(FWUISID id) {
        mId = id;
    }

    @Override
    public FWUISID getFWUISID() {
        return mId;
    }

    @Override
    public String getIdentificationName() {
        // Before the first successful reload the name is null, so the id's text is shown, e.g.
        // "12/4711".
        return mName != null ? mName : String.valueOf(mId);
    }

    /** Attributwerte nach Langname des Attributs. */
    public Map<String, Object> getAttribute() {
        return mAttribute;
    }

    public FWException getLoadException() {
        return mLoadException;
    }

    public void setLoadException(FWException ex) {
        mLoadException = ex;
    }

    /** Liest Name und Attribute neu. */
    public void reload() throws FWException {
        // Clearing first ensures that no values from an earlier load survive a reload that fails.
        mAttribute.clear();
        mLoadException = null;
        Objektart art;
        try {
            // The Objektart is keyed by its number widened to long; a missing row is rethrown as
            // an FWException naming that number.
            art = (Objektart) FWRetrieve.unique(Objektart.class, (long) mId.getObjektArt().getNr());
        } catch (ReferentialIntegrityError ex) {
            throw new FWException("Unbekannte Objektart " + mId.getObjektArt(), ex);
        }
        ObjektartAttribut[] attrs = art.getAttribute();
        // The name column comes first, so attribute i is read from result column i + 2; with
        // attributes A and B the query is select NAME, A, B from TABLE where ID = ?.
        StringBuilder sql = new StringBuilder("select ").append(art.getNameSpalte());
        for (ObjektartAttribut a : attrs) {
            sql.append(", ").append(a.getSpaltenname());
        }
        sql.append(" from ").append(art.getTabelle()).append(" where ").append(art.getIdSpalte()).append(" = ?");
        try (PreparedStatement ps = Context.current().connection.prepareStatement(sql.toString())) {
            ps.setLong(1, mId.getNr());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    // No row for the id means the object does not exist; the exception carries the
                    // number and this class.
                    throw new FWEntitaetNichtGefundenException(mId.getNr(), FWGenericFachObjekt.class);
                }
                mName = rs.getString(1);
                for (int i = 0; i < attrs.length; i++) {
                    mAttribute.put(attrs[i].getLangname(), rs.getObject(i + 2));
                }
            }
        } catch (SQLException | DbcError ex) {
            // SQL and connection-layer errors are wrapped with the generated statement attached as
            // detail.
            FWDBException dbex = new FWDBException(ex);
            dbex.setDetails("SQL: " + sql);
            throw dbex;
        }
    }

    @Override
    public String toString() {
        return getIdentificationName();
    }
}
