/*
 * Supplies one table row for a key, with its short name in column 0 and its long name in column 1.
 */
package de.priletia.uis.xfw.gui.schluessel;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;

/**
 * Zeile eines Schluessels mit Kurz- und Langname.
 */
public class DefaultSchluesselRowAdapter extends AbstractSchluesselRowAdapter<Schluessel> {

    private static final String[] COLUMNS = {"Kurzname", "Langname"};

    public DefaultSchluesselRowAdapter(Geschaeftsobjekt so, Object initParameter) {
        super(so, initParameter);
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public float getPreferredColumnChars(int column) {
        // Column 0 gets room for 8 characters, every other column 30.
        return column == 0 ? 8f : 30f;
    }

    @Override
    public Object getValueAt(int column) {
        Schluessel s = getSchluessel();
        // Returns null when there is no key; any column other than 0 yields the long name.
        return s == null ? null : column == 0 ? s.getKurzname() : s.getLangname();
    }
}
