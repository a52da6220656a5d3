/*
 * Queries business objects by an attribute value. Table, id column and attribute column come from
 * Objektart metadata, the SQL runs on the connection of Context.current(), and the results become
 * FWUISIDs of that object kind.
 */
package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.Signal;
import de.priletia.uis.fw.dienste.schluessel.Objektart;
import de.priletia.uis.fw.dienste.schluessel.ObjektartAttribut;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sucht Fachobjekte nach einem Attributwert, gestuetzt auf die Metadaten der Objektarten, im
 * aktuellen Datenbank-Kontext.
 */
public class FWFachObjektSelector {

    public Schluessel[] getRelevanteObjektarten() {
        return FWRetrieve.all(Objektart.class, null, null).toArray(new Schluessel[0]);
    }

    public ObjektartAttribut[] getAttributes(Objektart art) {
        return art.getAttribute();
    }

    public String getNameColumnName(Objektart art) {
        return art.getNameSpalte();
    }

    /** Die vorkommenden Werte des Attributs. */
    public Object[] getAttributeValues(Objektart art, ObjektartAttribut attr) {
        String col = attr.getSpaltenname();
        // Column and table names are concatenated into the SQL; only the value in getUISIDs is
        // bound as a parameter. Null values are excluded here, so the result holds no null.
        return query("select distinct " + col + " from " + art.getTabelle() + " where " + col + " is not null", null)
                .toArray();
    }

    /** Die Objekte, deren Attribut den Wert hat (null: keinen Wert). */
    public List<FWUISID> getUISIDs(Objektart art, ObjektartAttribut attr, Object value) {
        // A null value switches to "is null" with no placeholder. Otherwise, for table T, id
        // column ID, attribute column STATUS and value "A", the SQL is select ID from T where
        // STATUS = ?, with "A" bound to the placeholder.
        String sql = "select " + art.getIdSpalte() + " from " + art.getTabelle() + " where " + attr.getSpaltenname()
                + (value == null ? " is null" : " = ?");
        FWObjektArt objektArt = new FWObjektArt(art.getID().intValue());
        List<FWUISID> result = new ArrayList<>();
        for (Object nr : query(sql, value)) {
            // Each id is read as any Number, so a BigDecimal 42 becomes 42L.
            result.add(new FWUISID(objektArt, ((Number) nr).longValue()));
        }
        return result;
    }

    private static List<Object> query(String sql, Object param) {
        List<Object> result = new ArrayList<>();
        try (PreparedStatement ps = Context.current().connection.prepareStatement(sql)) {
            // Binding is skipped exactly when the SQL has no placeholder, which matches both
            // callers.
            if (param != null) {
                ps.setObject(1, param);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(rs.getObject(1));
                }
            }
        } catch (SQLException ex) {
            // SQL errors are not thrown as SQLException; they are reported through Signal together
            // with the failing statement.
            new Signal().message("Fehler bei SQL-Anweisung: " + sql).cause(ex).raiseError();
        }
        return result;
    }
}
