package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.SchluesselDarstellungFactory;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Auswahl eines Schluessels. Mit Schluesseln erzeugt, zeigt sie deren Darstellung und bietet als
 * Bearbeitungshilfe die Auswahl durch Eintippen des Textanfangs.
 */
public class SchluessellisteComboBox extends JComboBox<Object> {
    private static final long serialVersionUID = 1L;

    private final boolean mEditHelp;

    public SchluessellisteComboBox() {
        super(new SchluessellisteComboBoxModel(new Object[0]));
        mEditHelp = false;
    }

    /** @param noMatch mit leerem Eintrag fuer "kein Schluessel" */
    public SchluessellisteComboBox(Schluessel[] items, boolean noMatch, SchluesselDarstellungFactory factory) {
        super(model(items, noMatch, factory));
        mEditHelp = true;
        setKeySelectionManager(new PrefixSelection());
    }

    private static SchluessellisteComboBoxModel model(Schluessel[] items, boolean noMatch, SchluesselDarstellungFactory factory) {
        Object[] shown = new Object[items.length];
        for (int i = 0; i < items.length; i++) {
            shown[i] = factory.create(items[i]);
        }
        SchluessellisteComboBoxModel model = new SchluessellisteComboBoxModel(shown);
        model.setNoMatch(noMatch);
        return model;
    }

    public boolean isEnabledEditHelp() {
        return mEditHelp;
    }

    /** Der gewaehlte Schluessel (auch hinter seiner Darstellung) oder null. */
    public Schluessel getSelectedSchluessel() {
        Object item = getSelectedItem();
        if (item instanceof SchluesselDarstellungFactory.Darstellung d) {
            return d.getSchluessel();
        }
        return item instanceof Schluessel s ? s : null;
    }

    /** Waehlt den ersten Eintrag, der mit den zuletzt (binnen einer Sekunde) getippten Zeichen beginnt. */
    private static final class PrefixSelection implements KeySelectionManager {
        private final StringBuilder mPrefix = new StringBuilder();
        private long mLast;

        @Override
        public int selectionForKey(char key, ComboBoxModel<?> model) {
            long now = System.currentTimeMillis();
            if (now - mLast > 1000) {
                mPrefix.setLength(0);
            }
            mLast = now;
            mPrefix.append(Character.toLowerCase(key));
            for (int i = 0; i < model.getSize(); i++) {
                Object o = model.getElementAt(i);
                if (o != null && o.toString() != null && o.toString().toLowerCase().startsWith(mPrefix.toString())) {
                    return i;
                }
            }
            return -1;
        }
    }
}
